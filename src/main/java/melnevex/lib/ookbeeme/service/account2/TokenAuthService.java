/*
 * Authenticates with an existing access token and app id by posting them, with an optional extra
 * app code, and returns the server's StatusResponse. The constructor stores the values, and
 * authenticate builds the JSON map when loadDataFromNetwork runs. No nonce or pin is sent.
 */
package melnevex.lib.ookbeeme.service.account2;

import android.util.Log;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melnevex.lib.HashEncoder;
import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.ookbeeme.service.StatusResponse;

public class TokenAuthService extends MelnevexSpiceRequest {
	private String accessToken;
	private String appId;
	private String additionalAppCode;
	
	/**
	 * Hex SHA-256 of the UTF-8 bytes of text, logging under the MelnevexService tag; any failure
	 * returns an empty string.
	 */
	private static String sha256Hex(String text){
	    MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA-256");
	        byte[] hash = digest.digest(text.getBytes("UTF-8"));
	        String result = HashEncoder.toHex(hash);
	        Log.d("MelnevexService", "hash computed");
	        return result;
		} catch (Exception e) {
			Log.d("MelnevexService", "error hash");
			return "";
		}    
	}
	
	/**
	 * Two-round hash: user Cy, password p and nonce z give sha256Hex("CY|" + sha256Hex("p|cy") +
	 * "|z").
	 */
	private static String hashPassword(String userName, String password, String nonce){
		String pHash = sha256Hex(password +"|"+userName.toLowerCase());
		return sha256Hex(userName.toUpperCase()+"|"+pHash +"|"+nonce);
	}
	
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return authenticate();
	}

	public TokenAuthService(String serverUrl, String accessToken, String appId, String additionalAppCode) {
		super(serverUrl, StatusResponse.class);
		this.accessToken = accessToken;
		this.appId = appId;
		this.additionalAppCode = additionalAppCode;
	}
	
	public StatusResponse authenticate() throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("accessToken",  this.accessToken);
		map.put("appId",  this.appId);

		// The additionalAppCodes key is present only for a non-null code, and it holds a
		// one-element array.
		if(this.additionalAppCode != null){
			List<String> additionalCodes = new ArrayList<String>();
			additionalCodes.add(this.additionalAppCode);
			map.put("additionalAppCodes", additionalCodes.toArray(new String[additionalCodes.size()]));
		}

		StatusResponse res = getCustomHeaderRest().postForObject(getUrl(), map, StatusResponse.class);

		return res;
	}


}
