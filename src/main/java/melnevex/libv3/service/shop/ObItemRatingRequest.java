/*
 * Posts a request for the rating of one item, sending the shared token context from
 * ObServiceContext and an item id prefixed by content type. The type and code are fixed at
 * construction and read only when the request runs.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObItemRatingRequest extends BaseMelnevexRequest<ItemRatingRequestResult> {
    private int type;
    private String _itemCode;

    public ObItemRatingRequest(String serviceURL,String mAppCode,int type, String itemCode) {
        super(serviceURL,  ItemRatingRequestResult.class,mAppCode);
        this.type = type;
        _itemCode  = itemCode;
    }

    @Override
    public ItemRatingRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();
        // set token context and params values
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tokenContext", tokenContext);
        // The test here runs the other way from the chat and review requests: only the book type
        // maps to "bookcode_", and every other value, magazine or not, is sent with
        // "magazinecode_".
        if (this.type == (ContentType.BOOK).getIntValue())
            params.put("itemId", "bookcode_"+_itemCode);
        else
            params.put("itemId", "magazinecode_"+_itemCode);
        return getCustomHeaderRest().postForObject(getUrl(), params, ItemRatingRequestResult.class, new Object[0]);
    }

}
