package melnevex.lib.v3.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a registration or TAC confirmation call. Whichever wrapper key is present is
 * unwrapped.
 */
public class CelcomInfo {
	private int		_resultCode = -1;
	private String	_message;

	public CelcomInfo(JSONObject json) {
		if (json.has("RegisterNewUserResult")) {
			try {
				json = json.getJSONObject("RegisterNewUserResult");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			_message = json.optString("Message");
			// A missing ResultCode gives -1, which isSucces reports as failure.
			_resultCode = json.optInt("ResultCode", -1);
		} else if (json.has("ConfirmTACResult")) {

			try {
				json = json.getJSONObject("ConfirmTACResult");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			_message = json.optString("Message");
			_resultCode = json.optInt("ResultCode", -1);
		}
	}

	public String getMessage() {
		return _message;
	}

	/**
	 * 0 means success. When neither wrapper key was present, the code keeps its default of -1 and
	 * this returns false.
	 */
	public boolean isSucces() {
		return _resultCode == 0;
	}
}
