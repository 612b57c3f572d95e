package melnevex.lib.ookbeeme.service.account;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.account2.MelnevexAuthService;
import melnevex.lib.ookbeeme.service.account2.TokenResponse;

/**
 * Signs in with a Facebook access token; the answer holds the account's tokens.
 */
public class FacebookLoginRequest extends MelnevexAuthService<TokenResponse> {
    private final String token;
    private final String facebookAppId;
    private final String deviceId;
    private final String appCode;
    private final String machinePlatform;
    private final List<String> kioskId;

    public FacebookLoginRequest(String url, String token, String facebookAppId, String deviceId, String appCode,
                                String machinePlatform, List<String> kioskId) {
        super(url, TokenResponse.class);
        this.token = token;
        this.facebookAppId = facebookAppId;
        this.deviceId = deviceId;
        this.appCode = appCode;
        this.machinePlatform = machinePlatform;
        this.kioskId = kioskId;
    }

    @Override
    public TokenResponse loadDataFromNetwork() throws Exception {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("accessToken", token);
        parameters.put("facebookAppId", facebookAppId);
        parameters.put("deviceId", deviceId);
        parameters.put("appCode", appCode);
        parameters.put("machinePlatform", machinePlatform);
        if (kioskId != null) {
            parameters.put("kioskIds", kioskId);
        }
        return getCustomHeaderRest().postForObject(getUrl(), parameters, TokenResponse.class);
    }
}
