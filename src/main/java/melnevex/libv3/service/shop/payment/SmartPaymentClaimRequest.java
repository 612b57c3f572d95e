/*
 * Claims a Smart transaction by POSTing the token and transaction id to a user-specific claim URL,
 * reading the reply as SmartClaimCore. The URL itself comes from the payment context.
 */
package melnevex.libv3.service.shop.payment;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class SmartPaymentClaimRequest extends BaseMelnevexRequest<SmartClaimCore> {
    private String mToken;
    private String mTransaction;

    public SmartPaymentClaimRequest(String url, String session, String token, String transaction) {
        super(url, SmartClaimCore.class, session);
        mToken = token;
        mTransaction = transaction;
    }

    @Override
    public SmartClaimCore loadDataFromNetwork() throws Exception {
        Map<String, Object> postToMap = new HashMap<>();
        postToMap.put("token", mToken);
        // The body holds only these two keys; the user's pmsId is identified by the URL.
        postToMap.put("transactionId", mTransaction);
        return getCustomHeaderRest().postForObject(getUrl(), postToMap, SmartClaimCore.class, new Object[0]);
    }
}
