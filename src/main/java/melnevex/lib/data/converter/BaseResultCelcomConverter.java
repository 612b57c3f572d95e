/*
 * Converter that builds a CelcomInfo from the ConfirmTACResult object when the response has one,
 * and from the whole response otherwise.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.CelcomInfo;
import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResultCelcomConverter extends JsonConverter2<CelcomInfo> {

	@Override
	protected CelcomInfo parseCore(JSONObject js_s) throws JSONException {
		CelcomInfo info = null;
		if (js_s.equals(null)) {
			js_s.put("ResultCode", 111);
		}

		if (js_s.has("ConfirmTACResult")) {
			try {
				JSONObject jsonObject = js_s.getJSONObject("ConfirmTACResult");
				info = new CelcomInfo(jsonObject);
			} catch (JSONException e) {
				// If ConfirmTACResult is present but not an object, the exception is only printed
				// and the method returns null.
				e.printStackTrace();
			}
		} else {
			info = new CelcomInfo(js_s);
		}
		
		return info;
	}

}
