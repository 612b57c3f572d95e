/*
 * POSTs the login authorization to the auth endpoint and reads the reply as an
 * AuthorizeTokenResponse. The body is a map that the template's Jackson converter writes as JSON,
 * holding the authorization token and nonce passed in, a device id built from
 * StorageManager.appName, the device model, the app code and the expiry value.
 */
package app.evtetix.api;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import app.evtetix.BaseRequest;

import melnevex.lib.config.StorageManager;

import melnevex.lib.v3.config.MelnevexConfig;

public class AuthorizeTokenRequest extends BaseRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return execute();
    }

    private String nonce;
    private String authorizationToken;
    private int tkAuthorizationExpire;

    public AuthorizeTokenRequest(String url, String authToken, String nonce, int tkAuthorizationExpire) {
        super(url, AuthorizeTokenResponse.class);
        this.nonce = nonce;
        this.authorizationToken = authToken;
        this.tkAuthorizationExpire = tkAuthorizationExpire;
    }

    public AuthorizeTokenResponse execute() throws Exception {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("authorizationToken", authorizationToken);
        // Example: an appName of "reader" gives "deva/reader".
        paramsMap.put("deviceId", "deva/" + StorageManager.appName);
        paramsMap.put("platform", Build.MODEL);
        paramsMap.put("nonce", nonce);
        paramsMap.put("appCode", MelnevexConfig.getInstance().getAppcode());
        paramsMap.put("tkAuthorizationExpire", tkAuthorizationExpire);

        return createRestTemplate().postForObject(getUrl(), paramsMap, AuthorizeTokenResponse.class);
    }
}
