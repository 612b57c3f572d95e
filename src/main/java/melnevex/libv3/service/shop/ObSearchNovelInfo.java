/*
 * Posts a paged novel search by keyword and sort id, with the hide-mature flag set on the base
 * request and the shared token context in the body.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObSearchNovelInfo extends BaseMelnevexRequest<SearchNovelInfoResult> {
    private int start;
    private int length;
    private String keyword;
    private String sortId;

    /**
     * Takes length before start, unlike the item and meta requests, so swapped arguments compile
     * silently.
     */
    public ObSearchNovelInfo(String serviceURL, String mAppCode, String keyword, String sortId, int length, int start, boolean isHideAdult) {
        super(serviceURL, SearchNovelInfoResult.class,mAppCode);
        setHideMature(isHideAdult);
        this.length = length;
        this.start = start;
        this.keyword = keyword;
        this.sortId = sortId;
    }

    @Override
    public SearchNovelInfoResult loadDataFromNetwork() throws Exception {
        Map<String, Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();
        // set token context and params values
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tokenContext", tokenContext);
        // Sort id and keyword are sent unchanged, with no validation here.
        params.put("sortId", sortId);
        params.put("start", start);
        params.put("length", length);
        params.put("keyword", keyword);
        return getCustomHeaderRest().postForObject(getUrl(), params, SearchNovelInfoResult.class, new Object[0]);
    }
}
