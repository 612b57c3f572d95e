/*
 * Overrides parseCore so that each JSON object it receives becomes a PriceInfo built from the
 * whole object.
 */
package melnevex.lib.request;

import melnevex.lib.data.PriceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceInfoParser extends JsonConverter2 {

	@Override
	protected Object parseCore(JSONObject dict) throws JSONException {
		return parsePriceInfo(dict);
	}

	protected PriceInfo parsePriceInfo(JSONObject object)
			throws JSONException {
		return new PriceInfo(object);
	}
	
}
