/*
 * Holds a referral code, whether it can be used and a message for the user, each bound from its
 * JSON key and read through getters.
 */
package melnevex.lib.ookbeeme.service.subscription;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ReferralCode {

    @JsonProperty("referralCode")
    private String referralCode;

    @JsonProperty("userMessage")
    private String userMessage;

    @JsonProperty("canUseReferralCode")
    private boolean canUseReferralCode;


    public String getReferralCode() {
        return referralCode;
    }

    public boolean canUseReferralCode() {
        return canUseReferralCode;
    }

    public String getUserMessage() {
        return userMessage;
    }
}
