/*
 * Jackson-bound user id and effective app code; the constructor's -1 and empty string remain when
 * the reply omits those fields.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserIdentity {

	@JsonProperty("melnevexMeUserId")
	private int userId;
	@JsonProperty("effectiveAppCode")
	private String effectiveAppCode;	
	
	public UserIdentity() {
		this.userId = -1;
		this.effectiveAppCode = "";
	}

	public int getUserId() {
		return userId;
	}
	
	public String getEffectiveAppCode() {
		return effectiveAppCode;
	}
	
}
