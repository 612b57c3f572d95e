/*
 * Holds a success flag and a message from an API reply, filled either by Jackson from the
 * isSuccess and message fields or by hand from an org.json object.
 */
package app.evtetix.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

public class ApiResult {
    @JsonProperty("isSuccess")
    private boolean success;

    @JsonProperty("message")
    private String message;

    public ApiResult() {
    }

    public ApiResult(JSONObject json) {
        success = json.optBoolean("isSuccess", false);
        message = json.optString("message", null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        // A missing message becomes "Unknown error" and is stored, so later calls return it too.
        if (message == null) {
            message = "Unknown error";
        }

        return message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
