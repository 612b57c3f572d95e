/*
 * Carries the result of a Facebook redemption: a message for the user, a day count and a success
 * flag, each bound from its JSON key by Jackson annotations. Day count and success have setters;
 * the message can only be read.
 */
package melnevex.lib.ookbeeme.service.redemption;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FacebookRedeemData {



    @JsonProperty("userMessage")
	private String userMessage;



    @JsonProperty("dayCount")
	private int dayCount;

    /**
     * The JSON key is isSuccess while the field is success, so this annotation is what binds it.
     */
    @JsonProperty("isSuccess")
	private boolean success;

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getUserMessage() {
		return userMessage;
	}



}
