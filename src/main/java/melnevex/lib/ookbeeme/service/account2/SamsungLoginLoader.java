/*
 * Logs in with a Samsung access token. It POSTs the token with appId, nonce, the configured app
 * code, a device id, a fresh random pin, platform and server URL, then parses the reply as
 * TokenResponse. The pin is copied onto the returned AuthToken, so it travels with the token into
 * its local JSON form.
 */
package melnevex.lib.ookbeeme.service.account2;

import java.util.HashMap;
import java.util.Map;
import java.security.SecureRandom;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.config.StorageManager;
import melnevex.lib.v3.config.MelnevexConfig;

public class SamsungLoginLoader extends MelnevexSpiceRequest<TokenResponse> {
    @Override
    public TokenResponse loadDataFromNetwork() throws Exception {
        return loginWithSamsung();
    }

    private String nonce;
    private String accessToken;
    private String appId;
    private int clientPrivatePin;
    private String platform;
    private String samsungApiServerUrl;

    public SamsungLoginLoader(String url, String nonce, String accessToken, String appId, String platform, String samsungApiServerUrl) {
        super(url,TokenResponse.class);
        this.nonce = nonce;
        this.accessToken = accessToken;
        this.appId = appId;
        // Drawn once per loader from SecureRandom, in the range 0 to Integer.MAX_VALUE minus one.
        this.clientPrivatePin = new SecureRandom().nextInt(Integer.MAX_VALUE);
        this.platform = platform;
        this.samsungApiServerUrl = samsungApiServerUrl;
    }


    public TokenResponse loginWithSamsung() throws Exception {

        Map params = new HashMap();
        params.put("accessToken", accessToken);
        params.put("appId", appId);
        params.put("nonce", nonce);
        params.put("appCode", MelnevexConfig.getInstance().getAppcode());
        // The device id is the fixed prefix deva/ followed by StorageManager.appName.
        params.put("deviceId", "deva/"+ StorageManager.appName);
        params.put("clientPrivatePin", clientPrivatePin);
        params.put("platform", platform);
        params.put("samsungApiServerUrl", samsungApiServerUrl);
        TokenResponse response = getCustomHeaderRest().postForObject(getUrl(), params, TokenResponse.class);
        // Assumes a non-null response carrying data; stores the pin sent above on the returned
        // token.
        response.getData().setPin(clientPrivatePin);
        return response;
    }
}
