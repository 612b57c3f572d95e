/*
 * Converter that applies a response to a profile given at construction instead of creating a new
 * one.
 */
package melnevex.lib.data;

import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

public class VTCProfileJsonConverter extends JsonConverter2<VTCProfileInfo> {
	private VTCProfileInfo _profile;
	
	public VTCProfileJsonConverter(VTCProfileInfo profile) {
		_profile = profile;
	}

	@Override
	protected VTCProfileInfo parseCore(JSONObject js_s) throws JSONException {
		// Updates the profile in place through setLastedRequest and returns that same instance, so
		// each parse with this converter changes the caller's object.
		_profile.setLastedRequest(js_s);	
		return _profile;
	}

}
