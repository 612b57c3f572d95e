/*
 * Exchanges a Smart authorize code and transaction id for an access token. It POSTs both in a
 * two-key body to the URL built by the payment context and reads the reply as
 * SmartPaymentAccessTokenCore.
 */
package melnevex.libv3.service.shop.payment;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class SmartPaymentAccessTokenRequest extends BaseMelnevexRequest<SmartPaymentAccessTokenCore> {

    private String mAuthorize;
    private String mTransaction;

    public SmartPaymentAccessTokenRequest(String url, String session, String authorize, String transaction) {
        super(url, SmartPaymentAccessTokenCore.class, session);
        mAuthorize = authorize;
        mTransaction = transaction;
    }

    @Override
    public SmartPaymentAccessTokenCore loadDataFromNetwork() throws Exception {
        Map<String, Object> postToMap = new HashMap<>();
        // Both values are sent as given; a null is passed on to serialisation and is not rejected
        // here.
        postToMap.put("authorizeCode", mAuthorize);
        postToMap.put("transactionId", mTransaction);
        return getCustomHeaderRest().postForObject(getUrl(), postToMap, SmartPaymentAccessTokenCore.class, new Object[0]);
    }
}
