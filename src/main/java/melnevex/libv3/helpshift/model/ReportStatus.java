/*
 * Jackson model of a report status, holding a success flag mapped from the JSON "isSuccess" key
 * and a message; unlike ReportResult it has no user message.
 */
package melnevex.libv3.helpshift.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ReportStatus {

    @JsonProperty("isSuccess")
    private boolean success;

    @JsonProperty("message")
    private String message;

    public ReportStatus() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
