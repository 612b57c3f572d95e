/*
 * Turns a JSON response into an AccountInfo by taking its "d" object; the parsing framework calls
 * parseCore, which hands the work to parseAccount.
 */
package melnevex.lib.request;

import melnevex.lib.data.AccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountParser extends JsonConverter2 {

	@Override
	protected Object parseCore(JSONObject json) throws JSONException {
		return parseAccount(json);
	}

	protected AccountInfo parseAccount(JSONObject json) throws JSONException {

		JSONObject jsonObject = json.getJSONObject("d");

		return new AccountInfo(jsonObject);
	}

}
