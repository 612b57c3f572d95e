/*
 * Logs in with user name and password by posting a salted password hash, never the password
 * itself, plus device and app fields, and returns the TokenResponse. A random client pin is drawn
 * once per instance in the constructor. The pin is sent in the request and copied onto the
 * response data, so callers get back the pin the server saw.
 */
package melnevex.lib.ookbeeme.service.account2;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melnevex.lib.HashEncoder;
import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class PasswordLogin extends MelnevexSpiceRequest {
	private String userName;
	private String password;
	private int clientPrivatePin;
	private String deviceId;
	private String nonce;
	private String platform;
	private String appCode;
	private String additionalAppCode;
	
	private static String sha256Hex(String text){
	    MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA-256");
	        byte[] hash = digest.digest(text.getBytes("UTF-8"));
	        return HashEncoder.toHex(hash);
		} catch (Exception e) {
			
			return "";
		}    
	}
	
	/**
	 * Same two-round scheme as in CredentialLogin: for user Bo and nonce x this is sha256Hex("BO|"
	 * + sha256Hex(password + "|bo") + "|x").
	 */
	private static String hashPassword(String userName, String password, String nonce){
		String pHash = sha256Hex(password +"|"+userName.toLowerCase());
		return sha256Hex(userName.toUpperCase()+"|"+pHash +"|"+nonce);
	}
	
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return login();
	}

	public PasswordLogin(String serverUrl, String userName, String password,
			String deviceId, String nonce, String platform, String appCode, String additionalAppCode) {
		super(serverUrl, TokenResponse.class);
		this.userName = userName;
		this.password= password;
		// Math.abs makes every int non-negative except Integer.MIN_VALUE, which stays negative.
		// Running the same instance again reuses this pin.
		this.clientPrivatePin = Math.abs(new SecureRandom().nextInt());
		this.deviceId = deviceId;
		this.nonce = nonce;
		this.platform = platform;
		this.appCode = appCode;
		this.additionalAppCode = additionalAppCode;
	}
	
	public TokenResponse login() throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName",  this.userName);
		map.put("nonce", this.nonce);
		map.put("passwordHash", hashPassword(this.userName, this.password, this.nonce));
		map.put("clientPrivatePin", this.clientPrivatePin);
		map.put("deviceId", this.deviceId);
		map.put("appCode", this.appCode);
		map.put("platform", this.platform);
		// A null additionalAppCode omits the key; otherwise it is sent as a one-element array.
		if(this.additionalAppCode != null){
			List<String> additionalCodes = new ArrayList<String>();
			additionalCodes.add(this.additionalAppCode);
			map.put("additionalAppCodes", additionalCodes.toArray(new String[0]));
		}
		TokenResponse res = getCustomHeaderRest().postForObject(getUrl(), map, TokenResponse.class);
		res.getData().setPin(this.clientPrivatePin);
		return res;
	}
	
	

}
