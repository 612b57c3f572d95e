/*
 * Carries the outcome of marking a message read. Jackson fills it through the annotated fields, or
 * the JSONObject constructor fills it by hand.
 */
package melnevex.lib.ookbeeme.services.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

public class SubmitMessageReadInfo {
	@JsonProperty("isSuccess")
	private boolean isSuccess;
	@JsonProperty("userMessage")
	private String userMessage;
	
	public SubmitMessageReadInfo() {
		
	}

	public SubmitMessageReadInfo(JSONObject jObj) {
		// optBoolean gives false and optString an empty string when a key is absent, so a partial
		// reply never throws here.
		isSuccess = jObj.optBoolean("isSuccess");
		userMessage = jObj.optString("userMessage");
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getUserMessage() {
		return userMessage;
	}

	public void setUserMessage(String userMessage) {
		this.userMessage = userMessage;
	}

}
