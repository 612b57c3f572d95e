/*
 * Exchanges an access token and app id for a TokenResponse, posting them with the nonce, app code,
 * device id, platform and a random client pin. The pin is chosen once in the constructor and
 * written onto the response data after the call. The returned token data therefore holds the same
 * pin that was sent.
 */
package melnevex.lib.ookbeeme.service.account2;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.v3.config.MelnevexConfig;

public class TokenLoginService extends MelnevexSpiceRequest {
	private String accessToken;
	private String appId;
	private String nonce;
	private int clientPrivatePin;
	private String appCode;
	private String platform;
	private String additionalAppCode;
	
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return login();
	}

	public TokenLoginService(String serverUrl, String nonce, String accessToken, String appId, String platform, String appCode, String additionalAppCode) {
		super(serverUrl, TokenResponse.class);
		this.nonce = nonce;
		this.accessToken = accessToken;
		this.appId = appId;
		this.appCode = appCode;
		// Math.abs keeps Integer.MIN_VALUE negative, so the pin is non-negative in every other
		// case.
		this.clientPrivatePin = Math.abs(new SecureRandom()
				.nextInt());
		this.platform = platform;
		this.additionalAppCode = additionalAppCode;
	}
	
	public TokenResponse login() throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("accessToken", this.accessToken);
		map.put("appId", this.appId);
		map.put("nonce", this.nonce);
		// A null appCode falls back to the app code configured in MelnevexConfig, read at login
		// time rather than at construction.
		if (this.appCode == null) {
			map.put("appCode",MelnevexConfig.getInstance().getAppcode());
		}else{
			map.put("appCode", this.appCode);
		}
		
		// The device id is built from StorageManager.appName when login runs; it is not passed in.
		map.put("deviceId", "deva/" + StorageManager.appName);
		
		map.put("clientPrivatePin", this.clientPrivatePin);
		
		map.put("platform", this.platform);
		
		if(this.additionalAppCode != null){
			List<String> additionalCodes = new ArrayList<String>();
			additionalCodes.add(this.additionalAppCode);
			map.put("additionalAppCodes", additionalCodes.toArray(new String[additionalCodes.size()]));
		}
		
		TokenResponse res = getCustomHeaderRest().postForObject(getUrl(), map, TokenResponse.class);
		res.getData().setPin(this.clientPrivatePin);
		
		return res;
	}
	
	

}
