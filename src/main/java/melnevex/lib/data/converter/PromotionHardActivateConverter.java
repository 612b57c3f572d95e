/*
 * Converter that unwraps the response's "d" object into a PromotionHardActivateInfo. A
 * JSONException from a missing or non-object "d" propagates to the caller.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.PromotionHardActivateInfo;
import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionHardActivateConverter extends JsonConverter2<PromotionHardActivateInfo> {

	@Override
	protected PromotionHardActivateInfo parseCore(JSONObject js_s) throws JSONException {
		final JSONObject object = js_s.getJSONObject("d");
		return new PromotionHardActivateInfo(object);
	}

}
