package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.BaseRequestResult;

/**
 * The Smart payment server's access token and the buyer's number, under "result".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmartPaymentAccessTokenCore extends BaseRequestResult<SmartPaymentAccessTokenInfo> {

    @JsonProperty("result")
    private SmartPaymentAccessTokenInfo _result;

    @Override
    public SmartPaymentAccessTokenInfo getResult() {
        return _result;
    }
}
