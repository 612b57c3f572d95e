/*
 * Exchanges a refresh token for a new LoginResponse by posting a parameter map through the
 * custom-header REST client. The factory builds it with the token and then calls setAppCode.
 * fetchRefreshedToken, run from loadDataFromNetwork, reads that app code when the request is sent.
 */
package melnevex.lib.ookbeeme.service.account;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.account2.LoginResponse;
import melnevex.lib.ookbeeme.service.account2.MelnevexAuthService;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.Utils;

public class RefreshTokenRequest extends MelnevexAuthService {
	private String refreshToken;

	@Override
	public LoginResponse loadDataFromNetwork() throws Exception {
		return fetchRefreshedToken();
	}

	public RefreshTokenRequest(String baseUrl, String refreshToken) {
		super(baseUrl, LoginResponse.class);
		this.refreshToken = refreshToken;
	}

	private String appCode;

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public LoginResponse fetchRefreshedToken() throws Exception {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("refreshToken", refreshToken);
		// A null or empty app code falls back to the configured one, so the body always carries an
		// appCode key.
		if (!TextUtils.isEmpty(appCode))
			parameters.put("appCode", appCode);
		else
			parameters.put("appCode", MelnevexConfig.getInstance().getAppcode());
		// The device id is "deva/" plus the app name, the same form the Facebook and device
		// sign-in requests send.
		parameters.put("deviceId", "deva/" + StorageManager.appName);
		parameters.put("platform", Utils.getDeviceName());
		return getCustomHeaderRest().postForObject(getUrl(), parameters, LoginResponse.class);
	}
}
