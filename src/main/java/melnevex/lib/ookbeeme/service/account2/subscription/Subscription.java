/*
 * Models one magazine subscription, with JsonProperty names for Jackson mapping and a constructor
 * that reads an org.json JSONObject, plus a selected flag kept only on the client.
 */
package melnevex.lib.ookbeeme.service.account2.subscription;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

/**
 * Subscription entity
 *
 */
public class Subscription {

    @JsonProperty("magazineCode")
    private String magazineCode;

    @JsonProperty("magazineName")
    private String magazineName;

    @JsonProperty("subscriptionDateTime")
    private String subscriptionDateTime;

    @JsonProperty("latestIssueCodeGiven")
    private String latestIssueCodeGiven;

    /**
     * The JSON key "id" maps to subscriptionId and its getter.
     */
    @JsonProperty("id")
    private int subscriptionId;

    /**
     * Not bound to any JSON name, so it starts false after either constructor and changes only
     * through setSelected.
     */
    private boolean selected;

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Leaves every field null or 0; UpdateSkipAddingIssues returns such an instance when its reply
     * has no usable data.
     */
    public Subscription() {
    }

    /**
     * optString gives "" and optInt gives 0 for missing keys, so an empty object yields four empty
     * strings and id 0.
     */
    public Subscription(JSONObject jsonObject) {
        this.magazineCode = jsonObject.optString("magazineCode");
        this.magazineName = jsonObject.optString("magazineName");
        this.subscriptionDateTime = jsonObject.optString("subscriptionDateTime");
        this.latestIssueCodeGiven = jsonObject.optString("latestIssueCodeGiven");
        this.subscriptionId = jsonObject.optInt("id");
    }

    public String getMagazineCode() {
        return magazineCode;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public String getSubscriptionDateTime() {
        return subscriptionDateTime;
    }

    public String getLatestIssueCodeGiven() {
        return latestIssueCodeGiven;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }
}
