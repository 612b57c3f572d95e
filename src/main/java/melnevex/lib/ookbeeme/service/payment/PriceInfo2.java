/*
 * Jackson-mapped, serializable price entry for one product: codes, a numeric price with its
 * currency, subscription length and payment URL, plus display strings for promotional pricing.
 * Only getters exist, so every field is fixed once decoded.
 */
package melnevex.lib.ookbeeme.service.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Product price with promotion texts
 */
public class PriceInfo2  implements Serializable {

    /**
     * A fixed value, so Java serialization does not derive one from the class shape; changing it
     * makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = -8536408572588435756L;

    @JsonProperty("productCode")
    private String productCode;

    @JsonProperty("purchaseCode")
    private String purchaseCode;

    /**
     * A double, unlike the int price in PurchasableItem, so fractional amounts survive decoding
     * here.
     */
    @JsonProperty("price")
    private double price;

    @JsonProperty("currencyCode")
    private String currencyCode;

    @JsonProperty("description")
    private String description;

    @JsonProperty("subscriptionLength")
    private int subscriptionLength;

    @JsonProperty("paymentUrl")
    private String paymentUrl;

    @JsonProperty("isPromotionPrice")
    private boolean isPromotionPrice;

    /**
     * The text fields are passed through as the server sends them; nothing here formats price or
     * currencyCode into them.
     */
    @JsonProperty("promotionTextStrike")
    private String promotionTextStrike;

    @JsonProperty("promotionText")
    private String promotionText;

    @JsonProperty("priceText")
    private String priceText;

    @JsonProperty("fullPriceText")
    private String fullPriceText;

    @JsonProperty("discountPriceText")
    private String discountPriceText;

    public String getProductCode() {
        return productCode;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDescription() {
        return description;
    }

    public int getSubscriptionLength() {
        return subscriptionLength;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public boolean isPromotionPrice() {
        return isPromotionPrice;
    }

    public String getPromotionTextStrike() {
        return promotionTextStrike;
    }

    public String getPromotionText() {
        return promotionText;
    }

    public String getPriceText() {
        return priceText;
    }

    public String getFullPriceText() {
        return fullPriceText;
    }

    public String getDiscountPriceText() {
        return discountPriceText;
    }
}
