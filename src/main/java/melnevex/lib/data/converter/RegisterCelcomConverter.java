/*
 * Converter that builds a RegisterCelcomInfo from the RegisterNewUserResult object when the
 * response has one, and from the whole response otherwise, in the same way as
 * BaseResultCelcomConverter.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.RegisterCelcomInfo;
import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCelcomConverter extends JsonConverter2<RegisterCelcomInfo> {

	@Override
	protected RegisterCelcomInfo parseCore(JSONObject js_s) throws JSONException {
		RegisterCelcomInfo info = null;
		if (js_s.equals(null)) {
			js_s.put("ResultCode", 111);
		}
		if (js_s.has("RegisterNewUserResult")) {
			try {
				JSONObject jsonObject = js_s.getJSONObject("RegisterNewUserResult");
				info = new RegisterCelcomInfo(jsonObject);
			} catch (JSONException e) {
				// If RegisterNewUserResult is present but not an object, the exception is only
				// printed and the method returns null.
				e.printStackTrace();
			}
		} else {
			info = new RegisterCelcomInfo(js_s);
		}
		
		return info;
	}

}
