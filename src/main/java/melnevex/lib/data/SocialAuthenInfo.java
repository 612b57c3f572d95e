/*
 * Holds the salt, access token, secret code and login mode of a social login and signs them:
 * getSignature hashes the joined fields with SHA-256 and encodes the bytes with HashEncoder.
 */
package melnevex.lib.data;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import melnevex.lib.HashEncoder;
import melnevex.lib.request.AccountApiClient;

public class SocialAuthenInfo {

	private String _salt;
	private String _accessToken;
	private String _secretCode;
	private AccountApiClient.LoginMode _loginType;

	public SocialAuthenInfo(String salt, String accesstoken, String secretCode, AccountApiClient.LoginMode loginType){
		_salt = salt;
		_accessToken = accesstoken;
		_secretCode = secretCode;
		_loginType = loginType;
	}

	/**
	 * The order is secret, token, salt joined by "|", so "s", "t" and "x" give "s|t|x"; a null
	 * field appears as "null".
	 */
	private String getFullDetail(){
		return String.format("%s|%s|%s", _secretCode, _accessToken, _salt);
	}

	public String getAccessToken() {
		return _accessToken;
	}

	public String getSecretCode() {
		return _secretCode;
	}

	/**
	 * Returns an empty string if SHA-256 or UTF-8 is unavailable, though Java platforms are
	 * required to support both.
	 */
	private String computeHash(String input) {
       try {
    	   MessageDigest digest = MessageDigest.getInstance("SHA-256");
           byte[] hash = digest.digest(input.getBytes("UTF-8"));
           return HashEncoder.encode(hash);
       } catch (NoSuchAlgorithmException e) {
		   e.printStackTrace();
       } catch (UnsupportedEncodingException e) {
		   e.printStackTrace();
       }
       return "";
    }

	public String getSignature(){
		return computeHash(getFullDetail());
	}
}
