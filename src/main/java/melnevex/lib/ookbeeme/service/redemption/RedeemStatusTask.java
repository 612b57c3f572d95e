/*
 * Fetches the redeem status with an authorized GET to the task's URL and returns it as a
 * RedeemStatusResponse; loadDataFromNetwork simply delegates to fetchRedeemStatus.
 */
package melnevex.lib.ookbeeme.service.redemption;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class RedeemStatusTask extends AuthorizedService {

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchRedeemStatus();
	}

	public RedeemStatusTask(String url, AuthToken authToken) {
		super(RedeemStatusResponse.class, url, authToken);
	}

	public RedeemStatusResponse fetchRedeemStatus() throws Exception {
		return getAuthorRest()
				.getForObject(getUrl(), RedeemStatusResponse.class);
	}
}
