/*
 * Jackson-mapped pair of PriceInfo2 entries from the price and priceRecurring keys; either stays
 * null when its key is missing.
 */
package melnevex.lib.ookbeeme.service.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Regular and recurring price of a purchasable item
 */
public class PurchasableItemPrices {
    @JsonProperty("price")
    private PriceInfo2 price;

    @JsonProperty("priceRecurring")
    private PriceInfo2 priceRecurring;

    public PriceInfo2 getPrice() {
        return price;
    }

    public PriceInfo2 getPriceRecurring() {
        return priceRecurring;
    }
}
