/*
 * Result of a plain code redemption: success flag, user message and day count, bound from JSON by
 * Jackson annotations and read through getters only.
 */
package melnevex.lib.ookbeeme.service.redemption;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RedeemData {

	@JsonProperty("isSuccess")
	private boolean success;

	@JsonProperty("userMessage")
	private String userMessage;

    @JsonProperty("dayCount")
	private int dayCount;

	public String getUserMessage() {
		return userMessage;
	}

	public boolean isSuccess() {
		return success;
	}

    public int getDayCount() {
        return dayCount;
    }
}
