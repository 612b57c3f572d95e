/*
 * Jackson maps a credit card lookup onto this read-only holder; a result code, message or card is
 * left null when its key is absent.
 */
package melnevex.lib.ookbeeme.service.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CreditCardResponse {
    @JsonProperty("resultCode")
    private String resultCode;

    @JsonProperty("message")
    private String message;

    @JsonProperty("creditCard")
    private CreditCard creditCard;


    public String getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    public CreditCard getCreditCard() {
        return creditCard;
    }
}
