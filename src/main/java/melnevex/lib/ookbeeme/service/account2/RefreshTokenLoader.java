/*
 * Exchanges a refresh token for a new token. requestAuthToken POSTs a map with refreshToken,
 * clientPrivatePin and, when present, additionalAppCodes, and parses the reply as LoginResponse;
 * loadDataFromNetwork delegates to it.
 */
package melnevex.lib.ookbeeme.service.account2;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class RefreshTokenLoader extends MelnevexSpiceRequest<LoginResponse> {
    @Override
    public LoginResponse loadDataFromNetwork() throws Exception {
        return requestAuthToken();
    }

    private String refreshToken;
    private String sessionKey;
    private int clientPrivatePin;
    private String additionalAppCodes;

    public RefreshTokenLoader(String url,String refreshToken, String sessionKey, int clientPrivatePin, String additionalAppCodes) {
        super(url,LoginResponse.class);
        this.refreshToken = refreshToken;
        this.sessionKey = sessionKey;
        this.clientPrivatePin = clientPrivatePin;
        this.additionalAppCodes = additionalAppCodes;
    }


    public LoginResponse requestAuthToken() throws Exception {
        Map params = new HashMap();
        params.put("refreshToken", refreshToken);
        params.put("clientPrivatePin", clientPrivatePin);
        // A null value leaves the key out; unlike RegisterLoader, the codes are sent as one plain
        // string rather than an array.
        if (additionalAppCodes!=null){
            params.put("additionalAppCodes", additionalAppCodes);
        }
        return getCustomHeaderRest().postForObject(getUrl(), params, LoginResponse.class);
    }
}
