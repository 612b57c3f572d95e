/*
 * Reads two flags from JSON: whether the user is a test user and whether they may buy a classic
 * subscription. Each flag is false when its key is absent.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserPermission {

    @JsonProperty("isTestUser")
    private boolean isTestUser;

    @JsonProperty("canBuyClassicSubscription")
    private boolean canBuyClassicSubscription;

    public boolean getCanBuyClassicSubscription() {
        return canBuyClassicSubscription;
    }

    public boolean getTestUser() {
        return isTestUser;
    }
}
