/*
 * Requests the subscription options for one item by posting the shared token context and the item
 * code. The response is parsed into SubscriptionOptionsRequestResult and returned unchanged.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObSubscriptionRequest extends BaseMelnevexRequest<SubscriptionOptionsRequestResult>{
    private String _itemCode;
    public ObSubscriptionRequest(String _url, String appcode, String _itemcode) {
        super(_url, SubscriptionOptionsRequestResult.class, appcode);
        this._itemCode = _itemcode;
    }

    @Override
    public SubscriptionOptionsRequestResult loadDataFromNetwork() throws Exception {
        // The token context is fetched on each call, so it reflects ObServiceContext at execution
        // time.
        Map<String, Object> tokencontext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tokenContext", tokencontext);
        // The code is sent under "magazineCode" exactly as given, with no type prefix added.
        params.put("magazineCode", _itemCode);

        final SubscriptionOptionsRequestResult objectResult = getCustomHeaderRest().postForObject(getUrl(), params, SubscriptionOptionsRequestResult.class);
        return  objectResult;


    }
}
