package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.BaseRequestResult;

/**
 * The card payment server's answer to a payment request: success and the payment page's address, under "result".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OMISEPaymentCore extends BaseRequestResult<PaymentResultInfo> {

    @JsonProperty("result")
    private PaymentResultInfo _result;

    @Override
    public PaymentResultInfo getResult() {
        return _result;
    }
}
