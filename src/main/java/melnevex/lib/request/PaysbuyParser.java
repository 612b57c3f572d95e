/*
 * Turns the "d" object of a payment response into a PaysbuyRequestInfo holding the success flag,
 * the reference and approve codes, and an optional error message.
 */
package melnevex.lib.request;

import melnevex.lib.data.PaysbuyRequestInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PaysbuyParser extends JsonConverter2 {

	@Override
	protected Object parseCore(JSONObject json) throws JSONException {
		return parsePaysbuy(json);
	}

	protected PaysbuyRequestInfo parsePaysbuy(JSONObject json)
			throws JSONException {

		JSONObject jsonObject = json.getJSONObject("d");

		// Success, ReferencCode and ApproveCode are required: a missing key makes getBoolean or
		// getString throw JSONException, and parsing fails.
		boolean success = jsonObject.getBoolean("Success");
		String referrencCode = jsonObject.getString("ReferencCode");
		String approveCode = jsonObject.getString("ApproveCode");

		// Stays null when the response has no ErrorMessage key.
		String errorMessage = null;
		if (jsonObject.has("ErrorMessage")) {
		    errorMessage = jsonObject.optString("ErrorMessage", null);
		}

		// Build Obj
		PaysbuyRequestInfo paysbuyRequestInfo = new PaysbuyRequestInfo(success);
		paysbuyRequestInfo.setApproveCode(approveCode);
		paysbuyRequestInfo.setReferrencCode(referrencCode);
		paysbuyRequestInfo.setErrorMessage(errorMessage);

		return paysbuyRequestInfo;
	}
}
