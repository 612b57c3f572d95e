package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account settings. Jackson reads the permission level under the server's misspelled constant key,
 * and the offline access lifetime under the correctly spelled offlineAccessLifetimeInSeconds name,
 * while the local JSON store uses the misspelled constant keys. Both toJson() and the constructor
 * use those constants, so stored data round-trips.
 */
public class AccountSettings {
    private static final String PERMISSION_LEVEL_KEY="permisisonLevel";
    private static final String OFFLINE_ACCESS_LIFETIME_KEY="offlineAccessLifeTimeInSecodes";
    private static final  String DISNEY_CONTENT_ACCESS_KEY="hasDisneyContentAccess";
    private static final  String SERVER_TIME_KEY="serverTime";
    @JsonProperty(PERMISSION_LEVEL_KEY)
    private int permissionLevel;
    @JsonProperty("offlineAccessLifetimeInSeconds")
    private int offlineAccessLifetimeInSeconds;
    @JsonProperty(DISNEY_CONTENT_ACCESS_KEY)
    private boolean hasDisneyContentAccess;
    @JsonProperty(SERVER_TIME_KEY)
    private String serverTime;

    public AccountSettings() {
    }

    /**
     * A null json leaves every field at its default: 0, false and null.
     */
    public AccountSettings(JSONObject json) {
        if (json == null) {
            return;
        }
        permissionLevel = json.optInt(PERMISSION_LEVEL_KEY);
        offlineAccessLifetimeInSeconds = json.optInt(OFFLINE_ACCESS_LIFETIME_KEY);
        hasDisneyContentAccess = json.optBoolean(DISNEY_CONTENT_ACCESS_KEY);
        serverTime = json.optString(SERVER_TIME_KEY);
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public int getOfflineAccessLifetimeInSeconds() {
        return offlineAccessLifetimeInSeconds;
    }

    public boolean isDisneyContentAccess() {
        return hasDisneyContentAccess;
    }

    public String getServerTime() {
        return serverTime;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(PERMISSION_LEVEL_KEY, permissionLevel);
            json.put(OFFLINE_ACCESS_LIFETIME_KEY, offlineAccessLifetimeInSeconds);
            json.put(DISNEY_CONTENT_ACCESS_KEY, hasDisneyContentAccess);
            json.put(SERVER_TIME_KEY,serverTime);
        } catch (JSONException e) {

        }
        return json;
    }
}
