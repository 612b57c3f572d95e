/*
 * One purchasable product as decoded by Jackson, plus two fields without JsonProperty that hold a
 * selected channel id and index. The JSON-mapped fields come from the server reply, while the
 * selection fields are set through the constructor, copyFrom or their setters. copyFrom builds a
 * copy of a decoded item with a selection in one step.
 */
package melnevex.lib.ookbeeme.service.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import melnevex.lib.ookbeeme.service.catalogapi.PaymentChannel;

/**
 * Purchasable product with its payment channels
 */
public class PurchasableItem {

    @JsonProperty("productCode")
    private String productCode;

    @JsonProperty("purchaseCode")
    private String purchaseCode;

    @JsonProperty("price")
    private int price;

    @JsonProperty("priceCurrency")
    private String priceCurrency;

    @JsonProperty("description")
    private String description;

    @JsonProperty("subscriptionLength")
    private int subscriptionLength;

    @JsonProperty("isAutoRecurring")
    private boolean autoRecurring;

    @JsonProperty("paymentUrl")
    private String paymentUrl;

    @JsonProperty("channels")
    private List<PaymentChannel> channels;

    /**
     * Defaults are an empty id and index -1; -1 is never a valid list index, so callers must check
     * it before indexing channels.
     */
    private String selectedChannelId = "";
    private int selectedIndex = -1;


    public PurchasableItem(){}
    /**
     * Sets only the channel id; selectedIndex stays -1 and every JSON field keeps its default.
     */
    public PurchasableItem(String selectedChannelId) {
        this.selectedChannelId = selectedChannelId;
    }

    /**
     * Overwrites every JSON-mapped field from in and sets both selection fields from the
     * arguments, leaving in unchanged; in must not be null, since its getters are called at once.
     */
    public void copyFrom(PurchasableItem in, String selectedChannelId, int selectedIndex){
        this.price = in.getPrice();
        this.productCode = in.getProductCode();
        this.priceCurrency = in.getPriceCurrency();
        this.autoRecurring = in.isAutoRecurring();
        this.paymentUrl = in.getPaymentUrl();
        this.description = in.getDescription();
        this.purchaseCode = in.getPurchaseCode();
        this.subscriptionLength = in.getSubscriptionLength();
        this.selectedChannelId = selectedChannelId;

        this.selectedIndex = selectedIndex;
        // Assigns the same list object, not a copy, so adding to or removing from channels on
        // either item shows on both.
        this.channels = in.getChannels();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public String getSelectedChannelId() {
        return selectedChannelId;
    }

    public void setSelectedChannelId(String selectedChannelId) {
        this.selectedChannelId = selectedChannelId;
    }

    /**
     * May return null when the reply had no channels key, since this field has no default list.
     */
    public List<PaymentChannel> getChannels() {
        return channels;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public void setPurchaseCode(String purchaseCode) {
        this.purchaseCode = purchaseCode;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSubscriptionLength() {
        return subscriptionLength;
    }

    public void setSubscriptionLength(int subscriptionLength) {
        this.subscriptionLength = subscriptionLength;
    }

    public boolean isAutoRecurring() {
        return autoRecurring;
    }

    public void setAutoRecurring(boolean autoRecurring) {
        this.autoRecurring = autoRecurring;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }
}
