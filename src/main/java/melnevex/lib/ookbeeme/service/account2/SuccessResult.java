/*
 * Success flag of an API reply, set by Jackson from "isSuccess", read from a JSONObject, or set by
 * hand.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

public class SuccessResult {

	@JsonProperty("isSuccess")
	private boolean success;

	public SuccessResult(){
		
	}
	
	public SuccessResult(JSONObject result) {
		// optBoolean yields false when isSuccess is absent.
		success = result.optBoolean("isSuccess");
	}

	public boolean isSuccess() {
		return success;
	}
	
	public void setSuccess(boolean result) {
		success = result;
	}
}
