/*
 * Sends a POST carrying a list of price-fetch entries to a given URL and maps the reply to a price
 * result. The app id, the authorize token and token version 2 are all set in the constructor.
 */
package melnevex.libv3.servicev4.price.paysbuy.request;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchRequestInfo;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchResponseResult;

public class PaysbuyPriceRequest extends BaseMelnevexRequest<PaysbuyPriceFetchResponseResult> {
    /**
     * The constructor copies the caller's entries into this list, so later adds or removals on the
     * caller's list don't change the request body.
     */
    private List<PaysbuyPriceFetchRequestInfo> requestInfos = new ArrayList<PaysbuyPriceFetchRequestInfo>();

    public PaysbuyPriceRequest(String url, String appId, String token, List<PaysbuyPriceFetchRequestInfo> requestInfos) {
        super(url, PaysbuyPriceFetchResponseResult.class, appId);
        this.setAuthorzieToken(token);
        this.setTokenVersion(2);
        this.requestInfos.addAll(requestInfos);
    }

    @Override
    public PaysbuyPriceFetchResponseResult loadDataFromNetwork() throws Exception {
        // The list is posted as an array of entries rather than inside a wrapping object.
        return this.getCustomHeaderRest().postForObject(this.getUrl(), requestInfos.toArray(), PaysbuyPriceFetchResponseResult.class);
    }
}
