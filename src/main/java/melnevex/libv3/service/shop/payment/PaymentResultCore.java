package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.BaseRequestResult;

/**
 * A payment server's answer to a payment request or purchase check: success, the payment page's address and a message, under "result".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentResultCore extends BaseRequestResult<PaymentResultInfo> {

    @JsonProperty("result")
    private PaymentResultInfo _result;

    @Override
    public PaymentResultInfo getResult() {
        return _result;
    }
}
