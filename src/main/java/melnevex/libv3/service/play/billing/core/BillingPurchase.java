package melnevex.libv3.service.play.billing.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase that the store reports as owned and whose signature checked out, read from its
 * purchase data. Its id is the product code, its group the item type ("inapp").
 */
public class BillingPurchase {

    private final String group;
    private final String id;

    BillingPurchase(String group, String json) throws JSONException {
        this.group = group;
        this.id = new JSONObject(json).getString("productId");
    }

    public String getGroup() {
        return group;
    }

    public String getId() {
        return id;
    }
}
