/*
 * Adapts VTCProfileInfo to JsonConverter: each parseCore call updates the profile given to the
 * constructor in place and returns that same instance.
 */
package melnevex.lib.v3.data;

import melnevex.lib.v3.converter.core.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class VTCProfileJsonConverter extends JsonConverter<VTCProfileInfo> {

	private VTCProfileInfo _profile;

	public VTCProfileJsonConverter(VTCProfileInfo pProfile) {
		_profile = pProfile;
	}

	@Override
	protected VTCProfileInfo parseCore(JSONObject pJson) throws JSONException {
		_profile.setLastedRequest(pJson);
		return _profile;
	}

}
