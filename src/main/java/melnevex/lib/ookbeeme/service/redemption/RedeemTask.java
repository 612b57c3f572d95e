/*
 * Posts one redemption code to the task's URL with the caller's auth token and returns a
 * RedeemResponse.
 */
package melnevex.lib.ookbeeme.service.redemption;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class RedeemTask extends AuthorizedService {

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return redeem();
	}

	public RedeemTask(String url, AuthToken authToken, String redemptionCode) {
		super(RedeemResponse.class, url, authToken);
		this.redemptionCode = redemptionCode;
	}

	public RedeemResponse redeem() throws Exception {
		Map<String, Object> vars = new HashMap<String, Object>();
		// The code is the only field sent: no app code or machine id, and no retry override as in
		// RedeemCodeTask.
		vars.put("redemptionCode", redemptionCode);
		return getAuthorRest().postForObject(getUrl(), vars, RedeemResponse.class);
	}

	private String redemptionCode;
}
