/*
 * Reads a content revision number, returned as a ValueIntegerCore, with one authenticated GET to
 * the given URL.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.libraryapi.model.ValueIntegerCore;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ContentRevisionRequest extends BaseMelnevexRequest<ValueIntegerCore> {

    public ContentRevisionRequest(String url, String appCode) {
        super(url, ValueIntegerCore.class, appCode);
        setTokenVersion(2);
        // The token is read from the current session when the request is built, so a later token
        // change does not reach it. A null anywhere along the session, account or token chain
        // throws here.
        setAuthorzieToken(UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
    }

    @Override
    public ValueIntegerCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), ValueIntegerCore.class);
    }
}
