package app.evtetix.api;

import org.json.JSONObject;

/**
 * The "d" object of an account-service answer that AuthResponseParser reads: the success flag
 * and the message (the same keys as AuthenUserInfo).
 */
public class AuthData {
    private boolean success;
    private String message;

    public AuthData(JSONObject json) {
        success = json.optBoolean("IsSuccess", false);
        message = json.optString("Message", null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
