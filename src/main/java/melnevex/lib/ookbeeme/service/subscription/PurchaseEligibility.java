/*
 * Tells whether the user can purchase and can use a referral code, with a message for the user,
 * all bound from JSON keys and read through getters.
 */
package melnevex.lib.ookbeeme.service.subscription;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PurchaseEligibility {

    @JsonProperty("canPurchase")
    private boolean canPurchase;

    @JsonProperty("userMessage")
    private String userMessage;

    @JsonProperty("canUseReferralCode")
    private boolean canUseReferralCode;

    public boolean canPurchase() {
        return canPurchase;
    }

    public boolean canUseReferralCode() {
        return canUseReferralCode;
    }

    public String getUserMessage() {
        return userMessage;
    }
}
