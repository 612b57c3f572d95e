/*
 * Posts an in-app purchase's data and signature to the URL, with an optional referral code, and
 * maps the reply to a SubscriptionResponse. The constructor only stores the values, and
 * verifySubscription, reached through loadDataFromNetwork, builds the body map when the request
 * runs. The post goes through the custom-header REST client, although an AuthToken is passed to
 * the superclass.
 */
package melnevex.lib.ookbeeme.service.account2;

import java.util.HashMap;
import java.util.Map;

public class PurchaseVerifyRequest extends AuthorizedService {

    private boolean verified;
    private String purchaseData;
    private String purchaseSignature;
    private String referralCode;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return verifySubscription();
    }

    public PurchaseVerifyRequest(String url, String purchaseData, String purchaseSignature, AuthToken authToken, String referralCode) {
        super(SubscriptionResponse.class, url, authToken);

        this.purchaseData = purchaseData;
        this.purchaseSignature = purchaseSignature;
        this.referralCode = referralCode;
    }

    public SubscriptionResponse verifySubscription() throws Exception {

        Map<String,String> params = new HashMap<>();
        params.put("InAppPurchaseData", purchaseData);
        params.put("InAppDataSignature", purchaseSignature);
        // A null or empty referral code leaves the key out of the body entirely instead of sending
        // an empty value.
        if(referralCode!=null && !referralCode.isEmpty())
        {
            params.put("referralCode", referralCode);
        }

        return getCustomHeaderRest().postForObject(getUrl(), params, SubscriptionResponse.class);
    }
}
