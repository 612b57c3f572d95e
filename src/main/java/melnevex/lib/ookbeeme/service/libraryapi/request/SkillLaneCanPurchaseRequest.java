/*
 * Asks whether the current user can make a purchase, using one GET with the session's access
 * token, and returns the answer as a ValueBooleanCore.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class SkillLaneCanPurchaseRequest extends BaseMelnevexRequest<ValueBooleanCore> {

    public SkillLaneCanPurchaseRequest(String url, String appCode) {
        super(url, ValueBooleanCore.class, appCode);
        // No token version is set here, unlike most requests in this package. The token is read
        // from the session at construction time, and a null along that chain throws.
        setAuthorzieToken(UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), ValueBooleanCore.class);
    }
}
