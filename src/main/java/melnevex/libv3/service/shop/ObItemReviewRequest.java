/*
 * Posts a paged request for the reviews of one book or magazine item. The constructor stores the
 * code, window and type, and loadDataFromNetwork builds a body with the shared token context, a
 * prefixed item id and start/length before posting it.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObItemReviewRequest extends BaseMelnevexRequest<ItemReviewRequestResult> {

    private int _start;
    private int _length;
    private int _type;
    private String _itemCode;

    public ObItemReviewRequest(String serviceURL, String mAppCode, String itemCode, int start, int length, int type) {
        super(serviceURL, ItemReviewRequestResult.class, mAppCode);
        _start = start;
        _length = length;
        _itemCode = itemCode;
        _type = type;
    }

    @Override
    public ItemReviewRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();
        // set token context and params values
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tokenContext", tokenContext);

        // Only the magazine type gives "magazinecode_"; any other value, including book, yields
        // "bookcode_", so item "B9" of an unknown type is sent as "bookcode_B9".
        if (_type == ContentType.MAGAZINE.getIntValue()) {
            params.put("itemId", "magazinecode_" + _itemCode);
        } else {
            params.put("itemId", "bookcode_" + _itemCode);
        }
        // Start and length are passed through unchecked; no bounds are enforced here.
        params.put("start", _start);
        params.put("length", _length);
        return getCustomHeaderRest().postForObject(getUrl(), params, ItemReviewRequestResult.class, new Object[0]);
    }
}
