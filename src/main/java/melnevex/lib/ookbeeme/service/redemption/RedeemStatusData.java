/*
 * Holds whether the user has redeemed, whether they can redeem, the message explaining why not,
 * and how many redemptions remain. It is filled either by Jackson through the annotated fields and
 * the no-arg constructor, or by hand from an org.json JSONObject.
 */
package melnevex.lib.ookbeeme.service.redemption;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

public class RedeemStatusData {
    @JsonProperty("hasRedeemed")
    private boolean hasRedeemed;

    @JsonProperty("canRedeem")
    private boolean canRedeem;

    @JsonProperty("cannotRedeemUserMessage")
    private String cannotRedeemUserMessage;

    @JsonProperty("remainingRedeemableCount")
    private int remainingRedeemableCount;

    /**
     * Missing keys fall back to false, an empty message and zero, so this path never leaves the
     * message null.
     */
    public RedeemStatusData(JSONObject js) {
        hasRedeemed = js.optBoolean("hasRedeemed", false);
        canRedeem = js.optBoolean("canRedeem", false);
        cannotRedeemUserMessage = js.optString("cannotRedeemUserMessage", "");
        remainingRedeemableCount = js.optInt("remainingRedeemableCount", 0);
    }

    /**
     * No-arg constructor lets Jackson create the object before setting fields.
     */
    public RedeemStatusData() {

    }


    public boolean hasRedeemed() {
        return hasRedeemed;
    }

    public boolean canRedeem() {
        return canRedeem;
    }

    public String getCannotRedeemUserMessage() {
        return cannotRedeemUserMessage;
    }

}
