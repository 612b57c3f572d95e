/*
 * Converter that returns an empty PaymentCelcomQueryInfo when the response lacks "d". Otherwise it
 * passes the whole response, "d" wrapper included, to the PaymentCelcomQueryInfo constructor.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.PaymentCelcomQueryInfo;
import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCelcomQueryConverter extends JsonConverter2<PaymentCelcomQueryInfo> {

	@Override
	protected PaymentCelcomQueryInfo parseCore(JSONObject js_s) throws JSONException {
		return js_s.has("d") ? new PaymentCelcomQueryInfo(js_s) : new PaymentCelcomQueryInfo();
	}

}
