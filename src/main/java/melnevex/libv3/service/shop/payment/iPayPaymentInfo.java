/*
 * Jackson-bound iPay reply: a success flag, a message, and requestPaymentUrl, which is the address
 * the payment continues at.
 */
package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class iPayPaymentInfo {

    @JsonProperty("isSuccess")
    private boolean isSuccess;

    @JsonProperty("message")
    private String message;

    @JsonProperty("requestPaymentUrl")
    private String requestPaymentUrl;

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestPaymentUrl() {
        return requestPaymentUrl;
    }

}
