/*
 * Jackson target for two flags, whether an item can be purchased and whether it is visible;
 * ReadingModeSettings holds one instance per reading mode.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PurchaseVisibility {
    @JsonProperty("canPurchase")
    private boolean canPurchase;

    @JsonProperty("visible")
    private boolean visible;


    public PurchaseVisibility() {
    }


    public boolean getCanPurchase() {
        return canPurchase;
    }

    public boolean getVisible() {
        return visible;
    }

}
