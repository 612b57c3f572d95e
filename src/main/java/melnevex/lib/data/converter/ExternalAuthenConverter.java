/*
 * Converter that builds an ExternalAuthenInfo from the response's "d" object. A missing or
 * non-object "d" makes it throw JSONException.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.ExternalAuthenInfo;
import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalAuthenConverter extends JsonConverter2<ExternalAuthenInfo> {

	@Override
	protected ExternalAuthenInfo parseCore(JSONObject js_s) throws JSONException {
		final JSONObject object = js_s.getJSONObject("d");
		return new ExternalAuthenInfo(object);
	}

}
