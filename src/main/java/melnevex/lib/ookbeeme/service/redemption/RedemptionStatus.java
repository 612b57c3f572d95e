/*
 * Redemption status bound by Jackson from the same four JSON keys as RedeemStatusData, but with
 * setters and without a JSONObject constructor. The three string constants are labels for callers;
 * the object itself stores booleans and a count, never one of these strings.
 */
package melnevex.lib.ookbeeme.service.redemption;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RedemptionStatus {

    public static final String UNAVAILABLE = "unavailable";
    public static final String AVAILABLE = "available";
    public static final String CLAIMED = "claimed";

    @JsonProperty("hasRedeemed")
    private boolean hasRedeemed;

    /**
     * An int, so if the key is absent from the JSON the count stays at zero.
     */
    public int getRemainingRedeemableCount() {
        return remainingRedeemableCount;
    }

    public void setRemainingRedeemableCount(int remainingRedeemableCount) {
        this.remainingRedeemableCount = remainingRedeemableCount;
    }

    @JsonProperty("canRedeem")
    private boolean canRedeem;


    /**
     * This can be null when the key is absent, whereas RedeemStatusData's JSONObject constructor
     * defaults it to an empty string.
     */
    @JsonProperty("cannotRedeemUserMessage")
    private String cannotRedeemUserMessage;

    @JsonProperty("remainingRedeemableCount")
    private int remainingRedeemableCount;

    public boolean hasRedeemed() {
        return hasRedeemed;
    }

    public void setHasRedeemed(boolean hasRedeemed) {
        this.hasRedeemed = hasRedeemed;
    }

    public boolean canRedeem() {
        return canRedeem;
    }

    public void setCanRedeem(boolean canRedeem) {
        this.canRedeem = canRedeem;
    }

    public String getCannotRedeemUserMessage() {
        return cannotRedeemUserMessage;
    }

    public void setCannotRedeemUserMessage(String cannotRedeemUserMessage) {
        this.cannotRedeemUserMessage = cannotRedeemUserMessage;
    }

}
