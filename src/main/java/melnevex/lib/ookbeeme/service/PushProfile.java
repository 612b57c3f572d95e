package melnevex.lib.ookbeeme.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import melnevex.lib.v3.utils.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushProfile {
    private static final String KEY_REGISTER = "register";
    private static final String KEY_DEVICE_TOKEN = "deviceToken";
    private String deviceToken;
    private String registerDate;

    /**
     * Instantiates a new Push profile.
     *
     * @param token the token
     */
    public PushProfile(String token) {
        this.deviceToken = token;
    }

    /**
     * Instantiates a new Push profile.
     *
     * @param source the source
     */
    public PushProfile(JSONObject source) {
        this.deviceToken = source.optString(KEY_DEVICE_TOKEN, "");
        registerDate = source.optString(KEY_REGISTER, null);
    }

    /**
     * Sets device token.
     *
     * @param deviceToken the device token
     */
    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * Gets device token.
     *
     * @return the device token
     */
    public String getDeviceToken() {
        return deviceToken;
    }

    /**
     * determine whether the profile needs refresh.
     *
     * @param deviceToken new token
     * @return boolean true if not found yet, or more than week from last register, or different
     * tokens replaced.
     */
    public boolean isRegistrationStale(String deviceToken) {
        // A profile that was never registered always needs registration.
        if (registerDate == null) {
            return true;
        } else if (!deviceToken.equals(this.deviceToken)) {
            return true;
        } else {
            // The register date is expected as "dd-MM-yyyy"; on a parse failure null is passed on
            // to the day difference.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            Date registered;
            try {
                registered = formatter.parse(registerDate);
            } catch (ParseException e) {
                e.printStackTrace();
                registered = null;
            }

            long days = DateUtils.getDifferentDate(registered, Calendar.getInstance().getTime());
            // Registration is refreshed once more than seven days have passed; exactly seven is
            // still fresh.
            if (days > 7) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets register date.
     * format: ("dd-MM-yyyy")
     * @param registerDate the register date
     */
    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    /**
     * wrap push profile to json object.
     *
     * @return json object of push profile.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_DEVICE_TOKEN, deviceToken);
            // The register key is written only when set, so a missing date reads back as null and
            // stays stale.
            if (registerDate != null) {
                json.put(KEY_REGISTER, registerDate);
            }
        } catch (JSONException ex) {

        }

        return json;
    }
}
