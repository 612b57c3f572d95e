package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.BaseRequestResult;

/**
 * The Smart payment server's answer to a payment request: success and the address of its authorize page, under "result".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmartPaymentTransactionCore extends BaseRequestResult<SmartPaymentTransactionInfo> {

    @JsonProperty("result")
    private SmartPaymentTransactionInfo _result;

    @Override
    public SmartPaymentTransactionInfo getResult() {
        return _result;
    }
}
