/*
 * Reads the synced latest-page data for the given token with one authenticated GET, using token
 * version 2, and returns it mapped into a UserSyncLastPageCore.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncLastPageCore;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class GetSyncLatestPageRequest extends BaseMelnevexRequest<UserSyncLastPageCore> {

    public GetSyncLatestPageRequest(String url, String appCode, String token) {
        super(url, UserSyncLastPageCore.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public UserSyncLastPageCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), UserSyncLastPageCore.class);
    }
}
