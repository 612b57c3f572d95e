/*
 * Fetches the referral code with an authorized GET to the task's URL and returns a
 * ReferralCodeResponse; loadDataFromNetwork simply delegates to fetchReferralCode.
 */
package melnevex.lib.ookbeeme.service.subscription;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class ReferralCodeTask extends AuthorizedService {

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchReferralCode();
	}

	public ReferralCodeTask(String url, AuthToken authToken) {
		super(ReferralCodeResponse.class, url, authToken);
	}

	public ReferralCodeResponse fetchReferralCode() throws Exception {
		return getAuthorRest().getForObject(getUrl(), ReferralCodeResponse.class);
	}
}
