/*
 * Holds a customer's id, permission level and subscription and payment flags. Either Jackson fills
 * it through the annotated fields, or the org.json constructor does, and toJson writes it back.
 * Both JSON paths share one set of key constants, so a record written by toJson reads back with
 * the same values through the JSONObject constructor. The getters only return fields, and there
 * are no setters.
 */
package melnevex.lib.ookbeeme.service.customer;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInfo {
    /**
     * Each key constant serves the Jackson annotation, the JSONObject constructor and toJson, so
     * changing one renames the key for all three paths at once.
     */
    private static final String KEY_CUSTOMER_ID = "customerId";
    private static final String KEY_PERMISSION_LEVEL = "permissionLevel";

    private static final String KEY_HAS_ACTIVE_DISNEY_SUBSCRIPTION = "hasActiveDisneySubscription";
    private static final String KEY_IS_PAID_FOR_MAIN_SUBSCRIPTION = "isPaidForMainSubscription";
    private static final String KEY_IS_PAID_FOR_DISNEY_SUBSCRIPTION = "isPaidForDisneySubscription";
    private static final String KEY_HAS_EVER_PAID = "hasEverPaid";
    private static final String KEY_HAS_EVER_TRIAL = "hasEverTrial";
    private static final String KEY_LAST_PAID_PRODUCT_CODE = "lastPaidProductCode";

    @com.fasterxml.jackson.annotation.JsonProperty(KEY_CUSTOMER_ID)
    private String customerId;

    /**
     * Both the Jackson path and optInt leave this as 0 when the key is missing.
     */
    @com.fasterxml.jackson.annotation.JsonProperty(KEY_PERMISSION_LEVEL)
    private int permissionLevel;

    @com.fasterxml.jackson.annotation.JsonProperty(KEY_HAS_ACTIVE_DISNEY_SUBSCRIPTION)
    private boolean hasActiveDisneySubscription;
    @com.fasterxml.jackson.annotation.JsonProperty(KEY_IS_PAID_FOR_DISNEY_SUBSCRIPTION)
    private boolean isPaidForDisneySubscription;
    @com.fasterxml.jackson.annotation.JsonProperty(KEY_IS_PAID_FOR_MAIN_SUBSCRIPTION)
    private boolean isPaidForMainSubscription;
    @com.fasterxml.jackson.annotation.JsonProperty(KEY_HAS_EVER_PAID)
    private boolean hasEverPaid;
    @com.fasterxml.jackson.annotation.JsonProperty(KEY_HAS_EVER_TRIAL)
    private boolean hasEverTrial;
    @com.fasterxml.jackson.annotation.JsonProperty(KEY_LAST_PAID_PRODUCT_CODE)
    private String lastPaidProductCode;

    /**
     * No-argument constructor for Jackson; fields keep Java defaults (null strings, 0, false)
     * until JSON sets them.
     */
    public CustomerInfo() {
    }

    /**
     * Reads each key with an opt method, so a missing key falls back instead of throwing: empty
     * strings for the id and product code, 0 for the permission level and false for every flag.
     * The Jackson path leaves missing strings null instead.
     */
    public CustomerInfo(JSONObject jsonObject) {
        customerId = jsonObject.optString(KEY_CUSTOMER_ID, "");
        permissionLevel = jsonObject.optInt(KEY_PERMISSION_LEVEL, 0);
        hasActiveDisneySubscription = jsonObject.optBoolean(KEY_HAS_ACTIVE_DISNEY_SUBSCRIPTION);
        isPaidForDisneySubscription = jsonObject.optBoolean(KEY_IS_PAID_FOR_DISNEY_SUBSCRIPTION);
        isPaidForMainSubscription = jsonObject.optBoolean(KEY_IS_PAID_FOR_MAIN_SUBSCRIPTION);
        hasEverPaid = jsonObject.optBoolean(KEY_HAS_EVER_PAID);
        hasEverTrial = jsonObject.optBoolean(KEY_HAS_EVER_TRIAL);
        lastPaidProductCode = jsonObject.optString(KEY_LAST_PAID_PRODUCT_CODE, "");
    }

    /**
     * Writes all eight fields under the keys the JSONObject constructor reads. For example,
     * permissionLevel 2 and hasEverPaid true come out as "permissionLevel":2 and
     * "hasEverPaid":true and read back as the same values.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_CUSTOMER_ID, customerId);
            jsonObject.put(KEY_PERMISSION_LEVEL, permissionLevel);
            jsonObject.put(KEY_HAS_ACTIVE_DISNEY_SUBSCRIPTION, hasActiveDisneySubscription);
            jsonObject.put(KEY_IS_PAID_FOR_DISNEY_SUBSCRIPTION, isPaidForDisneySubscription);
            jsonObject.put(KEY_IS_PAID_FOR_MAIN_SUBSCRIPTION, isPaidForMainSubscription);
            jsonObject.put(KEY_HAS_EVER_PAID, hasEverPaid);
            jsonObject.put(KEY_HAS_EVER_TRIAL, hasEverTrial);
            jsonObject.put(KEY_LAST_PAID_PRODUCT_CODE, lastPaidProductCode);
        } catch (JSONException e) {

        }
        return jsonObject;
    }

    public String getCustomerId() {
        return customerId;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public boolean getHasActiveDisneySubscription() {
        return hasActiveDisneySubscription;
    }

    public boolean getIsPaidForMainSubscription() {
        return isPaidForMainSubscription;
    }

    public boolean getIsPaidForDisneySubscription() {
        return isPaidForDisneySubscription;
    }

    public boolean getHasEverPaid() {
        return hasEverPaid;
    }

    public boolean getHasEverTrial() {
        return hasEverTrial;
    }

    public String getLastPaidProductCode() {
        return lastPaidProductCode;
    }
}
