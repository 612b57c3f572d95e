/*
 * Reads the synced bookmarks for the given token with one authenticated GET, using token version
 * 2, and returns them mapped into a UserSyncBookMarkCore.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkCore;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class SyncBookmarkGetInfoRequest extends BaseMelnevexRequest<UserSyncBookMarkCore> {

    public SyncBookmarkGetInfoRequest(String url, String appCode, String token) {
        super(url, UserSyncBookMarkCore.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public UserSyncBookMarkCore loadDataFromNetwork() throws Exception {
        // No body is sent; the URL alone selects which bookmarks are read.
        return getCustomHeaderRest().getForObject(getUrl(), UserSyncBookMarkCore.class);
    }
}
