/*
 * Requests a free purchase for the current user with one GET carrying the session's access token,
 * and returns the outcome as a StatusResponse.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class SkillLanePurchaseFreeRequest extends BaseMelnevexRequest<StatusResponse> {

    public SkillLanePurchaseFreeRequest(String url, String appCode) {
        super(url, StatusResponse.class, appCode);
        setAuthorzieToken(UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
    }

    @Override
    public StatusResponse loadDataFromNetwork() throws Exception {
        // This is a GET with no body; the URL alone identifies what is purchased.
        return getCustomHeaderRest().getForObject(getUrl(), StatusResponse.class);
    }
}
