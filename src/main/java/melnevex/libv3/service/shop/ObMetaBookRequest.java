/*
 * Posts a paged book-metadata search, sending the item code as the keyword under the fixed
 * category TYPE_CATEGORYCODE together with the shared token context and the start/length window.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObMetaBookRequest extends BaseMelnevexRequest<MetaBookRequestResult> {
    private int _start;
    private String _itemCode;
    private int _length;
    /**
     * Sent as categoryCode; ObSearchMetaBookInfoRequest sends the same literal inline, so the two
     * must change together.
     */
    public static final String TYPE_CATEGORYCODE = "_All";

    public ObMetaBookRequest(String serviceURL,String mAppCode, String itemCode, int start, int length) {
        super(serviceURL,  MetaBookRequestResult.class, mAppCode);
        _start = start;
        _length = length;
        _itemCode = itemCode;
    }

    @Override
    public MetaBookRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();
        // set token context and params values
        Map<String, Object> params = new HashMap<>();
        params.put("tokenContext", tokenContext);
        params.put("categoryCode",TYPE_CATEGORYCODE);
        // The item code goes out under "keyword", so on the wire this is a keyword search rather
        // than a lookup by code.
        params.put("keyword",_itemCode);
        params.put("start", _start);
        params.put("length", _length);
        return getCustomHeaderRest().postForObject(getUrl(), params, MetaBookRequestResult.class, new Object[0]);
    }
}
