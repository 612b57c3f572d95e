/*
 * Posts a paged keyword search with a sort id, returning SearchDisneyInfoResult; the hide-mature
 * flag is set on the base request and the shared token context goes in the body.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObSearchDisneyInfo extends BaseMelnevexRequest<SearchDisneyInfoResult> {
    private int start;
    private int length;
    private String keyword;
    private String sortId;

    /**
     * Takes length before start, unlike the item and meta requests, so swapped arguments compile
     * silently.
     */
    public ObSearchDisneyInfo(String serviceURL,String mAppCode, String keyword, String sortId, int length, int start, boolean isHideMature) {
        super(serviceURL,  SearchDisneyInfoResult.class,mAppCode);
        setHideMature(isHideMature);
        this.length = length;
        this.start = start;
        this.keyword = keyword;
        this.sortId = sortId;
    }

    @Override
    public SearchDisneyInfoResult loadDataFromNetwork() throws Exception {
        Map<String, Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();
        // set token context and params values
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tokenContext", tokenContext);
        // Sort id and keyword are sent unchanged.
        params.put("sortId", sortId);
        params.put("start", start);
        params.put("length", length);
        params.put("keyword", keyword);
        return getCustomHeaderRest().postForObject(getUrl(), params, SearchDisneyInfoResult.class, new Object[0]);
    }
}
