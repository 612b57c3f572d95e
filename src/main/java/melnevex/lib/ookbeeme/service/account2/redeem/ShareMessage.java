package melnevex.lib.ookbeeme.service.account2.redeem;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A message sent to user after sharing on Facebook. Contains
 * a message string.
 *
 */
public class ShareMessage {

    /**
     * Text to show the user after a share.
     */
    @JsonProperty("userMessage")
    private String userMessage;

    public String getUserMessage() {
        return userMessage;
    }
}
