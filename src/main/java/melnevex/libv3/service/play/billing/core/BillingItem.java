package melnevex.libv3.service.play.billing.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it (one entry of getSkuDetails' DETAILS_LIST): its code and its
 * price text in the user's currency.
 */
public class BillingItem {

    private final String code;
    private final String price;

    BillingItem(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.code = object.getString("productId");
        this.price = object.optString("price");
    }

    public String getCode() {
        return code;
    }

    public String getPrice() {
        return price;
    }
}
