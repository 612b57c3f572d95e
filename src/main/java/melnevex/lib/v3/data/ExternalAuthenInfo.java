/*
 * Reads an authentication reply from a JSONObject with opt getters, so a missing key yields a
 * default rather than an error: false for flags, 0 for numbers and empty text for strings. The
 * email is not read from JSON and stays null until setEmail is called.
 */
package melnevex.lib.v3.data;

import org.json.JSONObject;

public class ExternalAuthenInfo {
	private String	_message;
	private int		_accountId;
	private String	_email;
	private boolean	_requestUpldateLibrary;
	private boolean	_isSucess;
	private boolean	_isTestAccount;
	private boolean	_isAppleAccount;
	private int		_publisherId;
	private String	_accessKey;
	private int		_expire;
	private int		_registServer;

	public ExternalAuthenInfo(JSONObject json) {
		_isSucess = json.optBoolean("IsSuccess");
		_message = json.optString("Message", "");
		_accountId = json.optInt("AccountId", 0);
		// Keys must match the JSON text exactly as spelled here, or the value silently falls back
		// to its default.
		_requestUpldateLibrary = json.optBoolean("RequestUpldateLibrary");
		_isTestAccount = json.optBoolean("IsTestAccount");
		_isAppleAccount = json.optBoolean("IsAppleAccount");
		_publisherId = json.optInt("PublisherId");
		_accessKey = json.optString("AccessKey");
		// Expire is read as a plain int; no unit or conversion is applied here.
		_expire = json.optInt("Expire");
		_registServer = json.optInt("RegistServer");

	}

	public void setEmail(String email) {
		_email = email;
	}

	public String getEmail() {
		return _email;
	}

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

	public String getAccessKey() {
		return _accessKey;
	}

}
