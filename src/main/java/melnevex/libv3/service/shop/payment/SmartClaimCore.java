package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.BaseRequestResult;

/**
 * The Smart payment server's answer to a claim: success and a message, under "result".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmartClaimCore extends BaseRequestResult<SmartClaimInfo> {

    @JsonProperty("result")
    private SmartClaimInfo _result;

    @Override
    public SmartClaimInfo getResult() {
        return _result;
    }
}
