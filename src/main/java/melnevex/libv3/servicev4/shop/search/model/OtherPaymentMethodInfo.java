/*
 * Pairs a product id with a payment method code, both read by Jackson and listed under a widget's
 * otherPaymentMethods.
 */
package melnevex.libv3.servicev4.shop.search.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class OtherPaymentMethodInfo implements Serializable {
 @JsonProperty("productId")
 private String productId;
 @JsonProperty("methodCode")
 private String methodCode;

    public String getProductId() {
        return productId;
    }

    public String getMethodCode() {
        return methodCode;
    }
}
