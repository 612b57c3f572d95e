/*
 * Converter that unwraps the "d" object of a response and builds an AuthenticationMethodInfo from
 * it.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.AuthenticationMethodInfo;
import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationMethodConverter extends JsonConverter2<AuthenticationMethodInfo> {

	@Override
	protected AuthenticationMethodInfo parseCore(JSONObject js_s) throws JSONException {
		// getJSONObject throws JSONException if "d" is missing or not an object, and parseCore
		// lets it propagate.
		JSONObject object = js_s.getJSONObject("d");
		return new AuthenticationMethodInfo(object);
	}

}
