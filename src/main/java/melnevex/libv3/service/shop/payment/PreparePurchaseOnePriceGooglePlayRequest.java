/*
 * Tells the server which Google Play product is about to be bought for which issue and gets back a
 * ValueBooleanCore. Authorisation is fixed when the request is built: token version 2 plus the
 * current session's access token. The POST body holds only the two identifiers.
 */
package melnevex.libv3.service.shop.payment;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

public class PreparePurchaseOnePriceGooglePlayRequest extends BaseMelnevexRequest<ValueBooleanCore> {

    private final String googlePlayProductId;
    private final String issueCode;

    public PreparePurchaseOnePriceGooglePlayRequest(String url, String sessionName, String googlePlayProductId, String issueCode) {
        super(url, ValueBooleanCore.class, sessionName);
        this.googlePlayProductId = googlePlayProductId;
        this.issueCode = issueCode;
        // Token version and token are set in the constructor, so a request built before a token
        // refresh keeps sending the old token.
        setTokenVersion(2);
        // This needs a logged-in session with an account and token at construction time; any null
        // link in the chain throws here, before the request is queued.
        setAuthorzieToken(UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        Map<String, Object> payload = new HashMap<>();
        payload.put("productId", googlePlayProductId);
        // The issue code is sent under the key bookCode.
        payload.put("bookCode", issueCode);
        return getCustomHeaderRest().postForObject(getUrl(), payload, ValueBooleanCore.class, new Object[0]);
    }

}
