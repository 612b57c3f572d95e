/*
 * Submits a new synced bookmark. The constructor stores the request info and the token settings.
 * loadDataFromNetwork copies five of the info's fields into a map and POSTs it, returning the
 * reply as a ValueBooleanCore.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.libraryapi.model.SubmitSyncBookMarkRequestInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class SyncBookmarkSubmitRequest extends BaseMelnevexRequest<ValueBooleanCore> {

    /**
     * Package-private and assigned only in the constructor; its getters are called only when the
     * request runs.
     */
    SubmitSyncBookMarkRequestInfo requestInfo;

    public SyncBookmarkSubmitRequest(String url, String appCode, String token, SubmitSyncBookMarkRequestInfo info) {
        super(url, ValueBooleanCore.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(2);
        requestInfo = info;
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        // The fields are read at send time, so changes to the info object before then are sent. A
        // null requestInfo throws NullPointerException here.
        Map<String, Object> mapData = new HashMap<>();
        mapData.put("markName", requestInfo.getMarkName());
        mapData.put("pageIndex", requestInfo.getPageIndex());
        mapData.put("chapterIndex", requestInfo.getChapterIndex());
        mapData.put("amountPage", requestInfo.getAmountPage());
        mapData.put("type", requestInfo.getType());
        return getCustomHeaderRest().postForObject(getUrl(), mapData, ValueBooleanCore.class);
    }
}
