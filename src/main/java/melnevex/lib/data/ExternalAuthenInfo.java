/*
 * Reads an external authentication response from a JSON object into read-only fields, plus an
 * email that the caller sets separately. Every value is read with an opt call, so a missing key
 * never throws: booleans fall back to false, ints to 0 and strings to empty.
 */
package melnevex.lib.data;

import org.json.JSONObject;

public class ExternalAuthenInfo {

	private String _email;

	public void setEmail(String email) {
		_email = email;
	}

	public String getEmail() {
		return _email;
	}

	private boolean _isSucess;
	private String _message;
	private int _accountId;
	private int _publisherId;
	private int _expire;
	private int _registServer;
	private String _accessKey;

	private boolean _isAppleAccount;
	private boolean _isTestAccount;
	private boolean _requestUpldateLibrary;

	public boolean isSucess() {
		return _isSucess;
	}

	public boolean isRequestUpdateLibrary() {
		return _requestUpldateLibrary;
	}

	public boolean isTestAcccout() {
		return _isTestAccount;
	}

	public boolean isAppleAccount() {
		return _isAppleAccount;
	}

	public int getAccountId() {
		return _accountId;
	}

	public int getPublisherId() {
		return _publisherId;
	}

	public int getExpire() {
		return _expire;
	}

	public int getRegisServer() {
		return _registServer;
	}

	public String getMessage() {
		return _message;
	}

	public ExternalAuthenInfo(JSONObject jObject) {
		_isSucess = jObject.optBoolean("IsSuccess");
		_message = jObject.optString("Message", "");
		_accountId = jObject.optInt("AccountId", 0);
		// The key string must match the response exactly; a mismatch quietly yields false.
		_requestUpldateLibrary = jObject.optBoolean("RequestUpldateLibrary");
		_isTestAccount = jObject.optBoolean("IsTestAccount");
		_isAppleAccount = jObject.optBoolean("IsAppleAccount");
		_publisherId = jObject.optInt("PublisherId");
		_accessKey = jObject.optString("AccessKey");
		_expire = jObject.optInt("Expire");
		_registServer = jObject.optInt("RegistServer");
	}

	public String getAccessKey() {
		return _accessKey;
	}
}
