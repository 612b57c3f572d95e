/*
 * Groups subscription options by store, like PurchaseOptionsInfo, but every store holds a list.
 * Each list starts empty, so a store missing from the JSON yields an empty list rather than null.
 * Each getter returns a new ArrayList copy, so callers can sort or edit the results without
 * changing the parsed data.
 */
package melnevex.libv3.servicev4.purchase.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class PurchaseSubscriptionOptionsInfo {
    @JsonProperty("google") private List<GooglePurchaseInfo> google = new ArrayList<>();
    @JsonProperty("sandbox") private List<SandboxPurchaseInfo> sandbox = new ArrayList<>();
    @JsonProperty("others") private List<OthersPurchaseInfo> others = new ArrayList<>();
    @JsonProperty("free") private List<FreePurchaseInfo> free = new ArrayList<>();
    @JsonProperty("googleOnePrice") private List<GooglePurchaseInfo> googleOnePrice = new ArrayList<>();

    public List<GooglePurchaseInfo> getListGooglePurchaseInfos() {
        return new ArrayList<>(google);
    }

    public List<SandboxPurchaseInfo> getListSandboxPurchaseInfos() {
        return new ArrayList<>(sandbox);
    }

    public List<OthersPurchaseInfo> getListOthersPurchaseInfos() {
        return new ArrayList<>(others);
    }

    public List<FreePurchaseInfo> getListFreePurchaseInfos() {
        return new ArrayList<>(free);
    }

    public List<GooglePurchaseInfo> getListGoogleOnePrice(){ return new ArrayList<>(googleOnePrice);}

}
