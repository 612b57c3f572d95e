/*
 * Carries an activity and an account API client for a request whose result is authenticated user
 * info, exposes a token through getToken, and can sign a username and password pair as a SHA-256
 * hex string.
 */
package melnevex.lib.request;

import android.app.Activity;

import melnevex.lib.AppUtils;
import melnevex.lib.data.AuthenUserInfo;

public class AuthenRequest  extends BaseRequest<AuthenUserInfo> {

	private Activity activity;
	private AccountApiClient api;
	private BaseRequest<AuthenUserInfo> loginRequest;
	private String token;

	public AuthenRequest(Activity activity, AccountApiClient api) {
		this.activity = activity;
		this.api = api;
	}

	public String getToken() {
		return token;
	}

	// Hashes the salted, pipe-separated credentials.
	private String createSignature(String username, String password) {
		return AppUtils.sha256Hex("<SIGNATURE_SALT>|" + username + "|" + password);
	}

	@Override
	protected void start2() {
	}

	@Override
	protected void cleanup() {
		
	}

}
