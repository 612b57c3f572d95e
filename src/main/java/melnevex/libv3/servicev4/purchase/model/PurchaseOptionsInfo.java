/*
 * Groups the purchase options of one item by store: a single Google, sandbox, free and one-price
 * Google option, plus a list of other options. Fields left out of the JSON stay null, except
 * others, which starts as an empty list.
 */
package melnevex.libv3.servicev4.purchase.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class PurchaseOptionsInfo {
    @JsonProperty("google") private GooglePurchaseInfo google;
    @JsonProperty("sandbox") private SandboxPurchaseInfo sandbox;
    @JsonProperty("others") private List<OthersPurchaseInfo> others = new ArrayList<>();
    @JsonProperty("free") private FreePurchaseInfo free;
    @JsonProperty("googleOnePrice") private GooglePurchaseInfo googleOnePrice;

    public GooglePurchaseInfo getGooglePurchaseInfo() {
        return google;
    }

    public SandboxPurchaseInfo getSandboxPurchaseInfo() {
        return sandbox;
    }

    /**
     * Returns a new ArrayList, so callers can change the result without touching this object.
     */
    public List<OthersPurchaseInfo> getListOthersPurchaseInfos() {
        return new ArrayList<>(others);
    }

    public FreePurchaseInfo getFreePurchaseInfo() {
        return free;
    }

    public GooglePurchaseInfo getGoogleOnePrice() {
        return googleOnePrice;
    }
}
