/*
 * Fetches the redemption status with an authorized GET to the task's URL and returns it as a
 * RedemptionStatusResponse; loadDataFromNetwork simply delegates to fetchRedemptionStatus.
 */
package melnevex.lib.ookbeeme.service.redemption;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class RedemptionStatusTask extends AuthorizedService {

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchRedemptionStatus();
	}

	public RedemptionStatusTask(String url, AuthToken authToken) {
		super(RedemptionStatusResponse.class, url, authToken);
	}

	public RedemptionStatusResponse fetchRedemptionStatus() throws Exception {
		return getAuthorRest()
				.getForObject(getUrl(), RedemptionStatusResponse.class);
	}
}
