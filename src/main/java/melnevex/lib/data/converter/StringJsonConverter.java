/*
 * Converter that returns the "d" value of a response as a string. When there is no "d", it returns
 * the whole response as text, so {"x":1} becomes the string {"x":1}.
 */
package melnevex.lib.data.converter;

import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

public class StringJsonConverter extends JsonConverter2<String> {

	@Override
	protected String parseCore(JSONObject js_s) throws JSONException {
		String string = null;
		if (js_s.has("d")) {
			string = js_s.getString("d");
		} else {
			string = js_s.toString();
		}
		
		return string;
	}

}
