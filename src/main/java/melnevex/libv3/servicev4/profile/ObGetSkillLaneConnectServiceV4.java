/*
 * Wraps a GET to a caller-given URL that reads a SkillLane connect result. It passes
 * StorageManager.folderName as the third constructor argument and sets the authorize token with
 * token version 2.
 */
package melnevex.libv3.servicev4.profile;

import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObGetSkillLaneConnectServiceV4 extends BaseMelnevexRequest<DefaultValueSkillLaneRequestResultServiceV4> {

	public ObGetSkillLaneConnectServiceV4(String url, String authorizeToken) {
		super(url, DefaultValueSkillLaneRequestResultServiceV4.class, StorageManager.folderName);
		this.setAuthorzieToken(authorizeToken);
		this.setTokenVersion(2);
	}

	@Override
	public DefaultValueSkillLaneRequestResultServiceV4 loadDataFromNetwork() throws Exception {
		// No body is sent, so the URL alone decides what is read.
		return getCustomHeaderRest().getForObject(getUrl(), DefaultValueSkillLaneRequestResultServiceV4.class);
	}
}
