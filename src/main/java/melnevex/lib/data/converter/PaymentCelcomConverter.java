/*
 * Converter that parses the "d" object into a PaymentCelcomInfo, or returns an empty
 * PaymentCelcomInfo when the response has no "d".
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.PaymentCelcomInfo;
import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCelcomConverter extends JsonConverter2<PaymentCelcomInfo> {

	@Override
	protected PaymentCelcomInfo parseCore(JSONObject js_s) throws JSONException {
		PaymentCelcomInfo info = null;
		if (js_s.has("d")) {
			try {
				JSONObject jsonObject = js_s.getJSONObject("d");
				info = new PaymentCelcomInfo(jsonObject);
			} catch (JSONException e) {
				// A "d" that is not an object is only printed, and the method then returns null
				// rather than an empty instance.
				e.printStackTrace();
			}
		} else {
			info = new PaymentCelcomInfo();
		}
		
		return info;
	}

}
