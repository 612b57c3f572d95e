package melnevex.lib.ookbeeme.service.account;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.account2.MelnevexAuthService;
import melnevex.lib.ookbeeme.service.account2.TokenResponse;

/**
 * Signs in with a user name and password; the answer holds the access and refresh tokens.
 */
public class LoginRequest extends MelnevexAuthService<TokenResponse> {
    private final String username;
    private final String password;
    private final String deviceId;
    private final String machinePlatform;
    private final String appCode;
    private final List<String> kioskId;

    public LoginRequest(String url, String username, String password, String deviceId, String machinePlatform,
                        String appCode, List<String> kioskId) {
        super(url, TokenResponse.class);
        this.username = username;
        this.password = password;
        this.deviceId = deviceId;
        this.machinePlatform = machinePlatform;
        this.appCode = appCode;
        this.kioskId = kioskId;
    }

    @Override
    public TokenResponse loadDataFromNetwork() throws Exception {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("userName", username);
        parameters.put("password", password);
        parameters.put("deviceId", deviceId);
        parameters.put("machinePlatform", machinePlatform);
        parameters.put("appCode", appCode);
        if (kioskId != null) {
            parameters.put("kioskIds", kioskId);
        }
        return getCustomHeaderRest().postForObject(getUrl(), parameters, TokenResponse.class);
    }
}
