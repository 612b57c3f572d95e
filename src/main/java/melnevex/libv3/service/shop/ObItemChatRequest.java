/*
 * Posts a paged request for the chat entries of one book or magazine item. The constructor stores
 * the item code, paging window and content type, and loadDataFromNetwork combines them with the
 * shared token context from ObServiceContext into the request body.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObItemChatRequest extends BaseMelnevexRequest<ItemChatRequestResult> {
    private int _start;
    private int _length;
    private int _type;
    private String _itemCode;
    private String _appCode;

    public ObItemChatRequest(String serviceURL, String mAppCode,String itemCode, int start, int length,int type) {
        super(serviceURL, ItemChatRequestResult.class,mAppCode);
        _start = start;
        _length = length;
        _itemCode = itemCode;
        _type = type;
        _appCode = mAppCode;
    }

    @Override
    public ItemChatRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();
        // set token context and params values
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tokenContext", tokenContext);
        // Only the magazine type gets the "magazinecode_" prefix; every other type value falls to
        // "bookcode_". For example, item "A1" with the magazine type is sent as "magazinecode_A1",
        // and with any other type as "bookcode_A1".
        if(_type == (ContentType.MAGAZINE).getIntValue())
            params.put("itemId","magazinecode_"+_itemCode);
        else
            params.put("itemId","bookcode_"+_itemCode);
        params.put("length", _length);
        params.put("start", _start);
        // The trailing empty array passes no URL variables, so getUrl() is used exactly as the
        // base request built it.
        return getCustomHeaderRest().postForObject(getUrl(), params, ItemChatRequestResult.class, new Object[0]);
    }
}
