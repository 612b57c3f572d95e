/*
 * Reads the synced latest-page data for the given token with one authenticated GET and maps it
 * into a UserSyncLastPageCore, in the same way as GetSyncLatestPageRequest.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncLastPageCore;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class SyncLatestPageGetInfoRequest extends BaseMelnevexRequest<UserSyncLastPageCore> {

    public SyncLatestPageGetInfoRequest(String url, String appCode, String token) {
        super(url, UserSyncLastPageCore.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public UserSyncLastPageCore loadDataFromNetwork() throws Exception {
        // No body is sent; the URL alone selects what is read.
        return getCustomHeaderRest().getForObject(getUrl(), UserSyncLastPageCore.class);
    }
}
