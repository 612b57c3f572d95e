/*
 * Wraps a GET to a caller-given URL that reads a SkillLane profile result. It passes
 * StorageManager.folderName as the third constructor argument and sets the authorize token with
 * token version 2.
 */
package melnevex.libv3.servicev4.profile;

import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObGetSkillLaneProfileConnectedServiceV4 extends BaseMelnevexRequest<ProfileSkillLaneRequestResultServiceV4> {

	public ObGetSkillLaneProfileConnectedServiceV4(String url, String authorizeToken) {
		super(url, ProfileSkillLaneRequestResultServiceV4.class, StorageManager.folderName);
		this.setAuthorzieToken(authorizeToken);
		this.setTokenVersion(2);
	}

	@Override
	public ProfileSkillLaneRequestResultServiceV4 loadDataFromNetwork() throws Exception {
		// No body is sent, so the URL alone decides what is read.
		return getCustomHeaderRest().getForObject(getUrl(), ProfileSkillLaneRequestResultServiceV4.class);
	}
}
