/*
 * Wraps a purchase-options fetch as a request. The constructor stores the URL, app name and access
 * token (token version 2) in the base request, and loadDataFromNetwork maps the response to
 * PurchaseOptionsCore.
 */
package melnevex.libv3.servicev4.purchase.request;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.servicev4.purchase.model.PurchaseOptionsCore;

public class PurchaseOptionsRequest extends BaseMelnevexRequest<PurchaseOptionsCore> {


    public PurchaseOptionsRequest(String urlString, String appName, String token) {
        super(urlString, PurchaseOptionsCore.class, appName);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public PurchaseOptionsCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), PurchaseOptionsCore.class);
    }
}
