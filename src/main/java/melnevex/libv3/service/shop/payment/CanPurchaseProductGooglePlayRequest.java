package melnevex.libv3.service.shop.payment;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.service.shop.CanPurchaseProductGooglePlayRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;

/**
 * Asks the book service whether the user may buy through Google Play in this app, sending the
 * shared token context.
 */
public class CanPurchaseProductGooglePlayRequest extends BaseMelnevexRequest<CanPurchaseProductGooglePlayRequestResult> {

    private final String appId;

    public CanPurchaseProductGooglePlayRequest(String url, String session, String appId) {
        super(url, CanPurchaseProductGooglePlayRequestResult.class, session);
        this.appId = appId;
    }

    @Override
    public CanPurchaseProductGooglePlayRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("tokenContext", ObServiceContext.getInstance().getDataTokenContext());
        params.put("appID", appId);
        return getCustomHeaderRest().postForObject(getUrl(), params, CanPurchaseProductGooglePlayRequestResult.class);
    }
}
