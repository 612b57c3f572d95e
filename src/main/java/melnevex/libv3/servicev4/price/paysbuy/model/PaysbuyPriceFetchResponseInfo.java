/*
 * One price entry from the price response, filled by Jackson from the named JSON fields. The
 * fetcher keys its map by productCode and copies priceText and price into the matching shop item.
 * The other fields are read only through their getters.
 */
package melnevex.libv3.servicev4.price.paysbuy.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PaysbuyPriceFetchResponseInfo {

    @JsonProperty(value = "productCode")
    private String productCode;

    @JsonProperty(value = "purchaseCode")
    private String purchaseCode;

    /**
     * A price missing from the JSON stays at the int default of 0.
     */
    @JsonProperty(value = "price")
    private int price;

    @JsonProperty(value = "priceText")
    private String priceText;

    @JsonProperty(value = "currencyCode")
    private String currencyCode;

    public String getProductCode() {
        return productCode;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public int getPrice() {
        return price;
    }

    public String getPriceText() {
        return priceText;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
