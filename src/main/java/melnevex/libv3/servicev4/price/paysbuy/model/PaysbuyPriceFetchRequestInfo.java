/*
 * A request entry that Jackson writes as the productId, type and paymentMethod JSON fields. The
 * fetcher fills it from the item's product id, a product type string and the item's other payment
 * method code. The fields are set only in the constructor.
 */
package melnevex.libv3.servicev4.price.paysbuy.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PaysbuyPriceFetchRequestInfo {

    @JsonProperty(value = "productId")
    private String productId;

    @JsonProperty(value = "type")
    private String type;

    @JsonProperty(value = "paymentMethod")
    private String paymentMethod;

    public PaysbuyPriceFetchRequestInfo(String productId, String type, String paymentMethod) {
        this.productId = productId;
        this.type = type;
        this.paymentMethod = paymentMethod;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }
}
