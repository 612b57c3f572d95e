/*
 * Holds the token key, the test-user flag and the app code sent as the token context of widget
 * requests. It renders them under the names TokenKey, IsTestUser and AppCode, either as an
 * org.json JSONObject or as a plain map; WidgetInfoTask uses the map form.
 */
package melnevex.lib.widget.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetRequest {
    private static final String TOKEN_KEY_NAME = "TokenKey";
    private static final String IS_TEST_USER_NAME = "IsTestUser";
    private static final String APP_CODE_NAME = "AppCode";

    private String tokenKey;
    private boolean testUser;
    private String appCode;

    public WidgetRequest(String tokenKey, boolean testUser, String appCode) {
        this.tokenKey = tokenKey;
        this.testUser = testUser;
        this.appCode = appCode;
    }

    public String getTokenKey() {
        return tokenKey;
    }

    public boolean isTestUser() {
        return testUser;
    }

    public String getAppCode() {
        return appCode;
    }

    /**
     * org.json's put removes the name when the value is null, so a null token key or app code is
     * left out of the JSON. A JSONException is swallowed, and the object returned lacks the keys
     * after the failing one.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(TOKEN_KEY_NAME, tokenKey);
            object.put(IS_TEST_USER_NAME, testUser);
            object.put(APP_CODE_NAME, appCode);
        } catch (JSONException ignored) {
        }
        return object;
    }

    /**
     * Unlike toJson, the map always holds all three keys, even when a value is null.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(TOKEN_KEY_NAME, tokenKey);
        map.put(IS_TEST_USER_NAME, testUser);
        map.put(APP_CODE_NAME, appCode);
        return map;
    }
}
