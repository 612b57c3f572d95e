/*
 * Holds an access and refresh token with user id, pin, permission level, flags and expiry. Jackson
 * fills it from server replies under camelCase names, or it is rebuilt from a locally stored
 * JSONObject under the constant keys. toJson writes the keys the JSONObject constructor reads, so
 * local storage round-trips, but facebookConnectDone, accessTokenExpiresDate and timeUnset are not
 * kept. updateExpiry turns the server's expiry date into expireTimeMillis, which isExpired
 * compares with the clock. needsRefresh depends on flags and the global test switch.
 */
package melnevex.lib.ookbeeme.service.account2;

import android.text.format.DateFormat;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthToken {
    private static final String ACCESS_KEY="access";
    private static final  String LIFE_TIME_ACCESS_KEY="life_time_access";
    private static final String REFRESH_KEY="refresh";
    private static final String ID_KEY="id";
    private static final String PERMISSION_LEVEL_KEY="permissionLevel";
    private static final String EXPIRE_DATE_TEXT_KEY="txtdate_expire";
    private static final String EXPIRE_TIME_MILLIS_KEY="expire_time_millisec";
    private static final String PIN_KEY = "pin";
    private static final String MELNEVEX_NUMBER_ID_KEY = "melnevex_number_id";
    private static final String FLAGS_KEY = "flags";
    private static final String IS_GLOBAL_TEST_KEY = "isGlobleTest";
    public enum ActionState {
        DONE, CREATE
    }

    @JsonProperty("facebookConnectActionDone")
    private int facebookConnectDone;
    @JsonProperty("accessTokenExpiresDate")
    private String accessTokenExpiresDate;
    @JsonProperty("accessToken")
    private String accessToken = "";
    @JsonProperty("accessTokenLifetimeInSeconds")
    private int accessTokenLifetimeInSeconds = 0;

    @JsonProperty("refreshToken")
    private String refreshToken = "";

    @JsonProperty("userId")
    private int userId = -1;
    private boolean timeUnset = true;
    private long expireTimeMillis = 0;
    private long timeMillis = 0;
    @JsonProperty("melnevexNumericId")
    private int melnevexNumericId;

    private int pin;


    @JsonProperty("permissionLevel")

    private int permissionLevel;
    private String expireDateText;
    @JsonProperty("flags")
    private String flags;
    private boolean isGlobalTest;

    public AuthToken() {
    }

    /**
     * json must not be null. A missing id, melnevex_number_id or pin becomes -1, other missing
     * numbers become 0 and missing strings become empty, so a restored token never holds a null
     * accessToken or flags.
     */
    public AuthToken(JSONObject json) {
        refreshToken = json.optString(REFRESH_KEY);
        userId = json.optInt(ID_KEY, -1);
        melnevexNumericId = json.optInt(MELNEVEX_NUMBER_ID_KEY,-1);
        pin = json.optInt(PIN_KEY, -1);
        accessTokenLifetimeInSeconds = json.optInt(LIFE_TIME_ACCESS_KEY);
        permissionLevel = json.optInt(PERMISSION_LEVEL_KEY);
        expireDateText = json.optString(EXPIRE_DATE_TEXT_KEY);
        expireTimeMillis = json.optLong(EXPIRE_TIME_MILLIS_KEY);
        accessToken = json.optString(ACCESS_KEY, "");
        flags = json.optString(FLAGS_KEY,"");
        isGlobalTest = json.optBoolean(IS_GLOBAL_TEST_KEY,false);
    }

    public String getAccessTokenExpiresDate() {
        return accessTokenExpiresDate;
    }
    public void setPin(int pin) {

        this.pin = pin;
    }

    public int getPin() {
        return pin;
    }

    /**
     * With expiry 1000 and now 1500 the difference is -500, so the token is expired; at exactly
     * 1000 the difference is 0 and it is not yet expired. An expiry that was never set stays 0 and
     * reads as expired.
     */
    public boolean isExpired() {

        long current = expireTimeMillis - System.currentTimeMillis();
        return current < 0;
    }


    public void setTimeUnset(boolean flag) {
        timeUnset = flag;
    }

    @Deprecated
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }
    /**
     * Expiry is the instant that the server gives in accessTokenExpiresDate; call it right after
     * receiving the token.
     */
    public void updateExpiry(){


        // Parsing sits outside the try, so a malformed accessTokenExpiresDate throws to the caller
        // before any field changes; the parsed value is the expiry instant in epoch milliseconds.
        long serverOffset = org.joda.time.format.ISODateTimeFormat.dateTimeParser().parseDateTime(accessTokenExpiresDate).getMillis();
        expireTimeMillis = serverOffset;
        try {

            // hh is the 12-hour field and the pattern has no AM/PM marker, so the text is for
            // display only; if formatting fails the text becomes Nan and timeUnset keeps its old
            // value.
            expireDateText = DateFormat.format("dd/MM/yy hh:mm:ss", expireTimeMillis).toString();
            timeUnset = false;

            Log.d("timetoken",expireDateText);

        } catch (Exception ex) {
            expireDateText = "Nan";
        }
    }


    public String getExpireDateText() {
        return expireDateText;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public String getAccessToken() {
        return accessToken;
    }
    /**
     * Only the value 1 counts; the field is filled by Jackson alone and is not kept in the local
     * JSON form.
     */
    public boolean isFacebookConnected() {
        return facebookConnectDone == 1;

    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }


    public int getAccessTokenLifetimeInSeconds() {
        return accessTokenLifetimeInSeconds;
    }

    public void setAccessTokenLifetimeInSeconds(int accessTokenLifetimeInSeconds) {
        this.accessTokenLifetimeInSeconds = accessTokenLifetimeInSeconds;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Replaces any existing flags with the marker that needsRefresh checks for.
     */
    public void markFlagged() {
        flags = "x";
    }

    /**
     * Global test mode forces true; otherwise the result is true only if flags contains x
     * anywhere, so null or empty flags give false.
     */
    public boolean needsRefresh() {
        if (isGlobalTest()){
            return true;
        }
        boolean result = false;
        if(flags != null){
            result =  flags.contains("x");
        }
        return result;
    }

    public void setGlobalTest(boolean globalTest) {
        isGlobalTest = globalTest;
    }

    public boolean isGlobalTest() {
        return isGlobalTest;
    }

    /**
     * A JSONException is swallowed, returning whatever was put so far. A null field, such as
     * expireDateText before updateExpiry, leaves its key out, and the JSONObject constructor then
     * reads it as empty.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(REFRESH_KEY, refreshToken);
            json.put(ID_KEY, userId);
            json.put(PIN_KEY, pin);
            json.put(LIFE_TIME_ACCESS_KEY, accessTokenLifetimeInSeconds);
            json.put(PERMISSION_LEVEL_KEY, permissionLevel);
            json.put(EXPIRE_DATE_TEXT_KEY, expireDateText);
            json.put(EXPIRE_TIME_MILLIS_KEY, expireTimeMillis);
            json.put(ACCESS_KEY,accessToken);
            json.put(FLAGS_KEY,flags);
            json.put(MELNEVEX_NUMBER_ID_KEY, melnevexNumericId);
            json.put(IS_GLOBAL_TEST_KEY,isGlobalTest);
        } catch (JSONException e) {

        }
        return json;
    }

    public int getMelnevexNumericId() {
        return melnevexNumericId;
    }
}
