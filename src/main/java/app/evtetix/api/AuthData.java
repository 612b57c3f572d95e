package app.evtetix.api;

import org.json.JSONObject;

/**
 * The "d" object of an account-service answer that AuthResponseParser reads: the success flag,
 * the message and whether the account is a test account (the same keys as AuthenUserInfo).
 */
public class AuthData {
    private boolean success;
    private String message;
    private boolean testAccount;

    public AuthData(JSONObject json) {
        success = json.optBoolean("IsSuccess", false);
        message = json.optString("Message", null);
        testAccount = json.optBoolean("IsTestAccount", false);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public boolean isTestAccount() {
        return testAccount;
    }
}
