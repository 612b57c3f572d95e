/*
 * Holds a service result code, a message and two attachment strings parsed from a JSON object.
 */
package melnevex.lib.data.tk;

import org.json.JSONException;
import org.json.JSONObject;

public class TKResultInfo {
	private String _resultCode;
	private String _message;
	private String _attachData1;
	private String _attachData2;

	public TKResultInfo(JSONObject data) {
		// All four keys are required, and the AttachData key fills attachData1. A missing key
		// stops parsing silently, so that field and every later one stay null.
		try {
			_resultCode = data.getString("ResultCode");
			_message = data.getString("Message");
			_attachData1 = data.getString("AttachData");
			_attachData2 = data.getString("AttachData2");
		} catch(JSONException e){

		}
	}

	public String getResultCode() {
        return _resultCode;
    }

    public String getMessage() {
        return _message;
    }

    public String getAttachData1() {
        return _attachData1;
    }
    public String getAttachData2() {
        return _attachData2;
    }
}
