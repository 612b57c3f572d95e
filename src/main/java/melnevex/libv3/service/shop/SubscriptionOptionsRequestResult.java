package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.BaseRequestResult;

/**
 * The subscription offers of one item, read from "GetSubscriptionOptionsResult"; empty when the key
 * is absent.
 */
public class SubscriptionOptionsRequestResult extends BaseRequestResult<List<AutoSubscriptionsInfo>> {

    @JsonProperty("GetSubscriptionOptionsResult")
    private List<AutoSubscriptionsInfo> _result = new ArrayList<>();

    @Override
    public List<AutoSubscriptionsInfo> getResult() {
        return _result;
    }
}
