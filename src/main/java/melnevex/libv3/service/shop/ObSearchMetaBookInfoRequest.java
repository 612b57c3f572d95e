/*
 * Posts a paged book-metadata keyword search with the shared token context, a fixed category and
 * the start/length window, returning the same result type as ObMetaBookRequest.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObSearchMetaBookInfoRequest extends BaseMelnevexRequest<MetaBookRequestResult> {
    private int _start;
    private String _keyword;
    private int _length;

    /**
     * Takes start before length, the reverse of the ObSearch*Info classes.
     */
    public ObSearchMetaBookInfoRequest(String serviceURL, String mAppCode,String keyword, int start, int length) {
        super(serviceURL,  MetaBookRequestResult.class,mAppCode);
        _start = start;
        _length = length;
        _keyword = keyword;
    }

    @Override
    public MetaBookRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();

        // set token context and params values
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tokenContext", tokenContext);
        // Same literal as ObMetaBookRequest.TYPE_CATEGORYCODE; the two must change together.
        params.put("categoryCode", "_All");
        params.put("keyword",_keyword);
        params.put("start", _start);
        params.put("length", _length);
        return getCustomHeaderRest().postForObject(getUrl(), params, MetaBookRequestResult.class, new Object[0]);
    }
}
