/*
 * Holds one non-Google purchase option read from JSON by Jackson through the @JsonProperty names.
 * It carries a numeric price beside priceText and currencyCode, the payment method, issueAmount,
 * the local payment channels and tax-inclusion details. All of these are exposed through getters
 * only.
 */
package melnevex.libv3.servicev4.purchase.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import melnevex.lib.data.services4.taxIncludeInfo;

public class OthersPurchaseInfo implements Serializable {
    @JsonProperty("purchaseCode") private String purchaseCode;
    @JsonProperty("method") private String method;
    @JsonProperty("price") private float price;
    @JsonProperty("priceText") private String priceText;
    @JsonProperty("title") private String title;
    @JsonProperty("currencyCode") private String currencyCode;
    @JsonProperty("promotionText") private String promotionText;
    @JsonProperty("imageUrl") private String imageUrl;
    @JsonProperty("issueAmount") private int issueAmount;
    /**
     * Has no default value, so it is null when the JSON omits channel; getChannel returns this
     * list itself, not a copy, unlike the list getters of PurchaseOptionsInfo.
     */
    @JsonProperty("channel") private List<OthersLocalPaymentChannelInfo> channel;
    @JsonProperty("taxInclude") private taxIncludeInfo taxInclude;

    public float getPrice() {
        return price;
    }

    public String getPriceText() {
        return priceText;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public String getMethod() {
        return method;
    }

    public String getPromotionText() {
        return promotionText;
    }

    public String getTitle() {
        return title;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getIssueAmount() {
        return issueAmount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<OthersLocalPaymentChannelInfo> getChannel() {
        return channel;
    }

    public taxIncludeInfo getTaxInclude() {
        return taxInclude;
    }
}
