package melnevex.libv3.service.shop.payment;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

/**
 * Asks the user library whether the user may buy a product (the purchase code is in the link's
 * query): the answer says so, or why not.
 */
public class CanPurchaseProductRequest extends BaseMelnevexRequest<PaymentResultCore> {

    public CanPurchaseProductRequest(String url, String appId, String session) {
        super(url, PaymentResultCore.class, session);
    }

    @Override
    public PaymentResultCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), PaymentResultCore.class);
    }
}
