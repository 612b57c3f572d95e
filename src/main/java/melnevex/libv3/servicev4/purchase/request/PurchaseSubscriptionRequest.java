/*
 * Wraps a subscription-options fetch as a request. It is set up like the purchase-options request
 * (access token, token version 2), but loadDataFromNetwork maps the response from the stored URL
 * to PurchaseSubscriptionOptionsCore.
 */
package melnevex.libv3.servicev4.purchase.request;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.servicev4.purchase.model.PurchaseSubscriptionOptionsCore;

public class PurchaseSubscriptionRequest extends BaseMelnevexRequest<PurchaseSubscriptionOptionsCore> {


    public PurchaseSubscriptionRequest(String urlString, String appName, String token) {
        super(urlString, PurchaseSubscriptionOptionsCore.class, appName);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public PurchaseSubscriptionOptionsCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), PurchaseSubscriptionOptionsCore.class);
    }
}
