/*
 * A user's profile with a coin balance. It starts from a user name, or from a JSON object with
 * username and Coins. setLastedRequest later updates the coins together with the message and
 * result code of a response.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class VTCProfileInfo {
	private static final String USERNAME = "username";
	private static final String COIN = "Coins";
	
	private String _userName;
	private int _coin;
	
	/**
	 * Set only by setLastedRequest, so they are null and 0 until then.
	 */
	private String _message;
	private int _resultCode;
	
	public VTCProfileInfo(final String userName) {
		_userName = userName;
	}
	
	public void setCoin(final int coin) {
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
	
	/**
	 * A missing username leaves every field at its default. A missing Coins keeps the name and
	 * leaves the balance at 0.
	 */
	public VTCProfileInfo(JSONObject js_s) {
		try {
			_userName = js_s.getString(USERNAME);
			_coin = js_s.getInt(COIN);
			
		} catch (JSONException e) {
			
		}
	}
	
	/**
	 * The values sit under a "d" object. Reads go in the order Coins, Message, ResultCode and stop
	 * at the first failure. So with no Message, the coin balance is updated while the message and
	 * result code keep their earlier values.
	 */
	public void setLastedRequest(JSONObject js_s) {
		try {
			JSONObject internalObject = js_s.getJSONObject("d");
			_coin = internalObject.getInt(COIN);
			_message = internalObject.getString("Message");
			_resultCode = internalObject.getInt("ResultCode");
		} catch (JSONException e) {
			
		}
	}
	
	/**
	 * Writes only username and Coins, the keys the JSON constructor reads, so the message and
	 * result code are not carried over.
	 */
	public JSONObject parseToJson() {
		JSONObject object = new JSONObject();
		
		try {
			object.put(USERNAME, _userName);
			object.put(COIN, _coin);
			
		} catch (JSONException e) {
			
		}
		
		return object;
	}
}
