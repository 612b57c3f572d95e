/*
 * Holds billing items keyed by code and purchases keyed by id in two hash maps. Only code in this
 * package can construct the store or add entries, while the public methods look entries up. Each
 * list-returning method builds a new list from the maps, in no set order, so changing that list
 * leaves the store untouched.
 */
package melnevex.libv3.service.play.billing.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingStore {
    Map<String, BillingItem> itemsByCode = new HashMap();
    Map<String, BillingPurchase> purchasesById = new HashMap();

    BillingStore() {
    }

    public BillingItem getItem(String str) {
        return this.itemsByCode.get(str);
    }

    public BillingPurchase getPurchase(String str) {
        return this.purchasesById.get(str);
    }

    public boolean hasPurchase(String str) {
        return this.purchasesById.containsKey(str);
    }

    public boolean hasItem(String str) {
        return this.itemsByCode.containsKey(str);
    }

    public void removePurchase(String str) {
        if (this.purchasesById.containsKey(str)) {
            this.purchasesById.remove(str);
        }
    }

    List<String> getPurchaseIds() {
        return new ArrayList(this.purchasesById.keySet());
    }

    /**
     * Scans every purchase and compares each group by equals, so the result is empty when no
     * purchase is in that group.
     */
    List<String> getPurchaseIdsByGroup(String str) {
        List<String> arrayList = new ArrayList();
        for (BillingPurchase billingPurchase : this.purchasesById.values()) {
            if (billingPurchase.getGroup().equals(str)) {
                arrayList.add(billingPurchase.getId());
            }
        }
        return arrayList;
    }

    List<BillingPurchase> getAllPurchases() {
        return new ArrayList(this.purchasesById.values());
    }

    /**
     * A later item with the same code replaces the earlier one, and addPurchase does the same for
     * a repeated id.
     */
    void addItem(BillingItem billingItem) {
        this.itemsByCode.put(billingItem.getCode(), billingItem);
    }

    void addPurchase(BillingPurchase billingPurchase) {
        this.purchasesById.put(billingPurchase.getId(), billingPurchase);
    }
}
