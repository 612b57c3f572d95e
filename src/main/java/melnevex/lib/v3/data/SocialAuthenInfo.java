/*
 * Builds a signature from a salt, an access token and a secret code by joining them and hashing
 * the result with SHA-256.
 */
package melnevex.lib.v3.data;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import melnevex.lib.HashEncoder;

public class SocialAuthenInfo {
	private String _salt;
	private String _accessToken;
	private String _secretCode;

	public SocialAuthenInfo(String salt, String accessToken, String secretCode) {
		_salt = salt;
		_accessToken = accessToken;
		_secretCode = secretCode;
	}

	private String getFullDetail() {
		// The order is secret, token, salt, separated by pipes, for example "s|t|x"; changing the
		// order changes every signature.
		return String.format("%s|%s|%s", _secretCode, _accessToken, _salt);
	}

	public String getAccessToken() {
		return _accessToken;
	}

	public String getSecretCode() {
		return _secretCode;
	}

	private String computeHash(String pVal) {
		String retVal = "";

		try {
			// Create MessageDigest instance for SHA-256
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] hash = md.digest(pVal.getBytes("UTF-8"));

			retVal = HashEncoder.encode(hash);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// If either exception is caught, the method returns the empty string it started with.
		return retVal;
	}

	public String getSignature() {
		return computeHash(getFullDetail());
	}
}
