/*
 * Updates a synced bookmark by POSTing its mark name and page index with the given token. It
 * returns the server's answer as a ValueBooleanCore.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.libraryapi.model.UpdateSyncBookmarkRequestInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class SyncBookmarkUpdateRequest extends BaseMelnevexRequest<ValueBooleanCore> {

    UpdateSyncBookmarkRequestInfo requestInfo;

    public SyncBookmarkUpdateRequest(String url, String appCode, String token, UpdateSyncBookmarkRequestInfo info) {
        super(url, ValueBooleanCore.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(2);
        requestInfo = info;
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        Map<String, Object> mapData = new HashMap<>();
        // Only markName and pageIndex are sent, and nothing else on the info object is read. A
        // null requestInfo throws here.
        mapData.put("markName", requestInfo.getMarkName());
        mapData.put("pageIndex", requestInfo.getPageIndex());
        return getCustomHeaderRest().postForObject(getUrl(), mapData, ValueBooleanCore.class);
    }
}
