/*
 * Read-only result of a follow request, filled once from a JSON object and exposed through
 * getters. Every key is read with an opt call, so the constructor never throws for a missing key.
 * Strings default to empty, ResultCode to 0 and IsFollow to false.
 */
package melnevex.lib.data;

import org.json.JSONObject;

public class UserFollowInfo {
	/**
	 * Each constant holds the JSON key name, which matches its own identifier.
	 */
	private static final String __type = "__type";
	private static final String ResultCode = "ResultCode";
	private static final String Message = "Message";
	private static final String AttachData = "AttachData";
	private static final String AttachData2 = "AttachData2";
	private static final String IsFollow = "IsFollow";
	private String _type;
	private int _resultcode;
	private String _message;
	private String _attachdata;
	private String _attachdata2;
	private boolean _isfollow;
	
	public UserFollowInfo(JSONObject js_s) {
		_type = js_s.optString(__type);
		_resultcode = js_s.optInt(ResultCode);
		_message = js_s.optString(Message);
		_attachdata = js_s.optString(AttachData);
		_attachdata2 = js_s.optString(AttachData2);
		_isfollow = js_s.optBoolean(IsFollow);
	}
	public String getType() {
		return _type;
	}
	
	public int getResultCode() {
		return _resultcode;
	}
	
	public String getMessage() {
		return _message;
	}
	
	public String getAttachData() {
		return _attachdata;
	}
	
	public String getAttachData2() {
		return _attachdata2;
	}
	
	public boolean getIsFollow() {
		return _isfollow;
	}
}
