/*
 * Converter that passes the whole response object, without unwrapping "d", to the BuquPaymentInfo
 * constructor.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.BuquPaymentInfo;
import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

public class BuqoJsonConverter extends JsonConverter2<BuquPaymentInfo> {

	@Override
	protected BuquPaymentInfo parseCore(JSONObject js_s) throws JSONException {
		return new BuquPaymentInfo(js_s);
	}

}
