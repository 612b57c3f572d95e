package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson-bound result of starting a Smart transaction: success, a URI and a message. The JSON key
 * is uri even though the field is named _url.
 */
public class SmartPaymentTransactionInfo {

    @JsonProperty("isSuccess")
    private boolean _isSuccess;

    @JsonProperty("uri")
    private String _url;

    @JsonProperty("message")
    private String _message;


    public boolean isSuccess() {
        return _isSuccess;
    }

    public String getUri() {
        return _url;
    }

    public String getMessage() {
        return _message;
    }


}
