/*
 * Holds whether a SkillLane account is connected and its email, filled by Jackson from the JSON
 * keys connect and email.
 */
package melnevex.libv3.servicev4.profile.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SkillLaneProfileInfoServiceV4 {
	@JsonProperty("connect")
	private boolean connect;
	@JsonProperty("email")
	private String email;

	public boolean isConnected() {
		return connect;
	}

	public String getEmail() {
		return email;
	}
}
