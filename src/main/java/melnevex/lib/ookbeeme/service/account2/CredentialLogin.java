/*
 * Builds one JSON map that nests a Facebook credential and a Melnevex credential, posts it, and
 * returns the server's StatusResponse. The constructor only stores values, and login assembles the
 * map when loadDataFromNetwork runs. The nonce is used twice: inside the password hash and as a
 * top-level field beside it.
 */
package melnevex.lib.ookbeeme.service.account2;

import android.util.Log;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.HashEncoder;
import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.ookbeeme.service.StatusResponse;

/**
 * Sends Facebook and Melnevex credentials together in one request, with either a password hash or an
 * access token on the Melnevex side.
 */
public class CredentialLogin extends MelnevexSpiceRequest {

	private boolean useAccessToken;
	
	private String accessToken;
	
	private String facebookAccessToken;
	private String facebookAppId;
	private String userName;
	private String password;
	private String additionalAppCode;
	
	
	
	private String nonce;

	/**
	 * Hex SHA-256 of the UTF-8 bytes of text; any failure returns an empty string instead of
	 * throwing.
	 */
	private static String sha256Hex(String text) {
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
	 * Two rounds: first hash password|lowercased user name, then hash uppercased user name|first
	 * hash|nonce. For user Ann, password pw and nonce n1 this is sha256Hex("ANN|" +
	 * sha256Hex("pw|ann") + "|n1"). userName must be non-null for the case conversions.
	 */
	private static String hashPassword(String userName, String password,
			String nonce) {
		String pHash = sha256Hex(password + "|" + userName.toLowerCase());
		return sha256Hex(userName.toUpperCase() + "|" + pHash + "|" + nonce);
	}
	

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return login();
	}

	public CredentialLogin(String serverUrl, String facebookAccessToken, String accessToken, String facebookAppId,
			String userName, String password, String nonce, String additionalAppCode, boolean useAccessToken) {
		super(serverUrl, StatusResponse.class);
		this.useAccessToken = useAccessToken;
		this.accessToken = accessToken;
		this.facebookAccessToken = facebookAccessToken;
		this.facebookAppId = facebookAppId;
		this.userName = userName;
		this.password = password;
		this.nonce = nonce;
		this.additionalAppCode = additionalAppCode;
	}
	
	public StatusResponse login() throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> fbCredential = new HashMap<String, Object>();
		Map<String, Object> melnevexCredential = new HashMap<String, Object>();

		fbCredential.put("accessToken", this.facebookAccessToken);
		fbCredential.put("appId", this.facebookAppId);

		melnevexCredential.put("userName", this.userName);
		// With useAccessToken the hash is skipped, and passwordHash is still put as null next to
		// accessToken. Otherwise the hash is sent and accessToken is left out.
		String passwordHash = useAccessToken ? null : hashPassword(this.userName, this.password, this.nonce);
		if (useAccessToken) {
			melnevexCredential.put("accessToken", accessToken);
		}
		melnevexCredential.put("passwordHash", passwordHash);	
		map.put("facebookCredential", fbCredential);
		map.put("melnevexCredential", melnevexCredential);
		map.put("nonce", this.nonce);
		
		// additionalAppCodes is sent only when a code is given, as a one-element array; a null
		// code leaves the key out.
		if(this.additionalAppCode != null){
			List<String> additionalCodes = new ArrayList<String>();
			additionalCodes.add(this.additionalAppCode);
			map.put("additionalAppCodes",  additionalCodes.toArray(new String[additionalCodes.size()]));
		}

		StatusResponse res = getCustomHeaderRest().postForObject(getUrl(), map, StatusResponse.class);
		
		return res;
	}
	
	

}
