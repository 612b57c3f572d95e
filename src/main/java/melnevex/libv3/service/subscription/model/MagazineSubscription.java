/*
 * Holds one magazine subscription as Jackson reads it from JSON. The field annotations bind each
 * JSON key directly to a private field, and the public no-argument constructor lets Jackson create
 * instances. Only some of the mapped fields have getters.
 */
package melnevex.libv3.service.subscription.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MagazineSubscription {
    @JsonProperty("magazineCode")
    private String magazineCode;
    @JsonProperty("magazineName")
    private String magazineName;
    @JsonProperty("remainingIssueCount")
    private int remainingIssueCount;
    @JsonProperty("renewSubId")
    private int renewSubId;
    @JsonProperty("isAutoRenewal")
    private boolean autoRenewal;
    @JsonProperty("subscribeDate")
    private String subscribeDate;
    @JsonProperty("lastUpdate")
    private String lastUpdate;
    @JsonProperty("messageText")
    private String messageText;
    @JsonProperty("isUnRenewSub")
    private boolean unRenewSub;

    /**
     * Has no JsonProperty annotation; it starts false and changes only through setSelected.
     */
    private boolean selected;

    public MagazineSubscription() {}

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getRemainingIssueCount() {
        return this.remainingIssueCount;
    }

    public String getMagazineName() {
        return this.magazineName;
    }

    public String getMagazineCode() {
        return this.magazineCode;
    }

    public boolean isAutoRenewal() {
        return this.autoRenewal;
    }
}
