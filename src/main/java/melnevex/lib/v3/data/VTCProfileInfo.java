/*
 * Holds a user name and coin count, set from a name alone or from JSON. A later response wrapped
 * under the key "d" updates the coins, message and result code.
 */
package melnevex.lib.v3.data;

import org.json.JSONException;
import org.json.JSONObject;

public class VTCProfileInfo {
	private String _userName;
	private int _coin;
	private final static String USERNAME = "username";
	private final static String COIN = "Coins";
	private String _message;
	private int _resultCode;

	public VTCProfileInfo(String pUserName) {
		_userName = pUserName;
	}

	public void setCoin(int coin) {
		_coin = coin;
	}

	public int getCoin() {
		return _coin;
	}

	public String getUserName() {
		return _userName;
	}

	public String getMessage() {
		return _message;
	}

	public int getResultCode() {
		return _resultCode;
	}

	public VTCProfileInfo(JSONObject pJson) {
		try {
			_userName = pJson.getString(USERNAME);
			_coin = pJson.getInt(COIN);
		} catch (JSONException e) {

		}
	}

	/**
	 * Fields are set in the order coins, message, result code; a missing key stops the update but
	 * keeps the values already changed.
	 */
	public void setLastedRequest(JSONObject pJsonLastestCoin) {
		try {
			JSONObject jData = pJsonLastestCoin.getJSONObject("d");
			_coin = jData.getInt(COIN);
			_message = jData.getString("Message");
			_resultCode = jData.getInt("ResultCode");
		} catch (JSONException e) {
		}

	}

	/**
	 * Only username and Coins are written, so the message and result code are not kept.
	 */
	public JSONObject parseToJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(USERNAME, _userName);
			obj.put(COIN, _coin);
		} catch (JSONException e) {
		}
		return obj;
	}
}
