/*
 * Registers a push token by POSTing a map to the configured URL through the base REST template.
 * The map holds the token, the app code and fixed settings (non-sandbox, gcm method, version, time
 * zone); the template serializes it and binds the reply into a StatusResponse.
 */
package melnevex.lib.ookbeeme.service.i.user;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class DeviceRegisterRequest extends AuthorizedService {
    private String deviceToken;
    private String appCode;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return registerPush();
    }

    public DeviceRegisterRequest(String url, AuthToken authToken,String deviceToken,String appCode) {
        super(StatusResponse.class, url, authToken);
        this.deviceToken = deviceToken;
        this.appCode = appCode;
    }

    public StatusResponse registerPush() throws Exception {
        // The map is rebuilt on every call from the values the constructor captured.
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("deviceToken", deviceToken);
        maps.put("appCode", appCode);
        maps.put("isSandbox",false);
        maps.put("pushMethod","gcm");
        maps.put("version","1.0");
        maps.put("timeZone","Asia/Bangkok");
        return getAuthorRest().postForObject(getUrl(), maps, StatusResponse.class);
    }


}
