package melnevex.lib.ookbeeme.service;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

/**
 * indicates that operation is complete successfully, plus userMessage for locale.
 */

public class StatusResult {
    @JsonProperty("isSuccess") private boolean success;
    @JsonProperty("userMessage") private String userMessage;

    /**
     * Instantiates a new Status result.
     */
    public StatusResult() {

    }

    /**
     * Missing keys give an empty message and false success.
     */
    public StatusResult(JSONObject json) {
        this.userMessage = json.optString("userMessage");
        this.success = json.optBoolean("isSuccess");
    }

    /**
     * Sets true if success.
     *
     * @param success the success
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Is success boolean.
     *
     * @return the boolean
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Gets user message.
     *
     * @return api return language-specific message.
     */
    public String getUserMessage() {
        return userMessage;
    }

    /**
     * Sets user message.
     *
     * @param userMessage the user message
     */
    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }
}
