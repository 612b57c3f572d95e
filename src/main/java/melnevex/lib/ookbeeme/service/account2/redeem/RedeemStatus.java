package melnevex.lib.ookbeeme.service.account2.redeem;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Redeem status of the user: whether a redeem was done or is possible.
 *
 */
public class RedeemStatus {

    @JsonProperty("hasRedeemed")
    private boolean hasRedeemed;

    @JsonProperty("canRedeem")
    private boolean canRedeem;

    /**
     * Message for the user when canRedeem is false.
     */
    @JsonProperty("cannotRedeemUserMessage")
    private String cannotRedeemUserMessage;

    public boolean getHasRedeemed() {
        return hasRedeemed;
    }

    public boolean getCanRedeem() {
        return canRedeem;
    }

    public String getCannotRedeemUserMessage() {
        return cannotRedeemUserMessage;
    }
}
