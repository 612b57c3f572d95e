/*
 * Requests upload info, a post URL and an upload key, with the signed-in account's token, and
 * returns it as UploadInfoService.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.UserManager;

public class AuthorizedUploadInfoService extends BaseMelnevexRequest {

	public AuthorizedUploadInfoService(String serverUrl, String tag) {
		super(serverUrl, UploadInfoService.class, tag);
		// Token version and access token are fixed at construction, so the token current at that
		// moment is the one sent.
		this.setTokenVersion(2);
		this.setAuthorzieToken(UserManager.getInstance().getSession().getAccount().getToken()
				.getAccessToken());
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchUploadInfo();
	}

	public UploadInfoService fetchUploadInfo() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(),
				UploadInfoService.class);
	}

}
