/*
 * Sends a code redemption with the app code, the code and a machine id, and returns a
 * StatusResponse. redeemCode builds the form map, installs a retry policy, then posts through the
 * authorized client. loadDataFromNetwork only delegates to it.
 */
package melnevex.lib.ookbeeme.service.redemption;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.RetryPolicy;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;
import melnevex.lib.v3.config.MelnevexConfig;

public class RedeemCodeTask extends AuthorizedService {

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return redeemCode();
	}

	public RedeemCodeTask(String url, AuthToken authToken, String machineId, String redemptionCode) {
		super(StatusResponse.class, url, authToken);
		this.machineId = machineId;
		this.redemptionCode = redemptionCode;
	}

	public StatusResponse redeemCode() throws Exception {
		Map<String, Object> vars = new HashMap<String, Object>();
		// The app code is read from the config singleton on each call, not captured when the task
		// is built.
		vars.put("appCode", MelnevexConfig.getInstance().getEffectiveAppCode());
		vars.put("redemptionCode", redemptionCode);
		vars.put("machineId", machineId);
		// never retry a redemption request
		setRetryPolicy(new RetryPolicy() {
			@Override
			public int getRetryCount() {
				// A count of zero means a failed post is reported once rather than sent again.
				return 0;
			}

			@Override
			public long getDelayBeforeRetry() {
				return 0;
			}

			// The empty body ignores the failure, so the retry count stays at zero.
			@Override
			public void retry(SpiceException e) {

			}
		});
		// The policy is set before this post so it already applies to this request.
		return getAuthorRest().postForObject(getUrl(), vars, StatusResponse.class);
	}

	private String machineId;
	private String redemptionCode;
}
