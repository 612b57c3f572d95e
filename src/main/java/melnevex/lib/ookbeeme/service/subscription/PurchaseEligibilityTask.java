/*
 * Checks purchase eligibility with an authorized GET to the task's URL and returns a
 * PurchaseEligibilityResponse; loadDataFromNetwork simply delegates to fetchPurchaseEligibility.
 */
package melnevex.lib.ookbeeme.service.subscription;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class PurchaseEligibilityTask extends AuthorizedService {

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchPurchaseEligibility();
	}

	public PurchaseEligibilityTask(String url, AuthToken authToken) {
		super(PurchaseEligibilityResponse.class, url, authToken);
	}

	public PurchaseEligibilityResponse fetchPurchaseEligibility() throws Exception {
		return getAuthorRest().getForObject(getUrl(), PurchaseEligibilityResponse.class);
	}
}
