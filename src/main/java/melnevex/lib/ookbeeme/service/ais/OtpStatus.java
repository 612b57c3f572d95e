/*
 * Holds the result of an OTP request or verification, filled by Jackson from JSON.
 */
package melnevex.lib.ookbeeme.service.ais;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OtpStatus {

    /**
     * The JSON key is "isSuccess", so the field is bound through the annotation rather than by its
     * name.
     */
    @JsonProperty("isSuccess")
    private boolean success;
    @JsonProperty("message")
    private String message;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

}
