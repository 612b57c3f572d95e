/*
 * Jackson-bound record of a linked Facebook account, holding its id and creation date as the
 * server's strings.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FacebookAccount {
	@JsonProperty("createdDate")
	private String createdDate;
	@JsonProperty("facebookId")
	private String facebookId;

	public String getCreatedDate() {
		return createdDate;
	}

	public String getFacebookId() {
		return facebookId;
	}
}
