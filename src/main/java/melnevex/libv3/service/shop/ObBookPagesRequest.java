/*
 * Requests the pages of one item by posting its code and the shared token context, and returns the
 * reply as a BookPagesRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObBookPagesRequest extends BaseMelnevexRequest<BookPagesRequestResult> {

    private String _itemCode;

    public ObBookPagesRequest(String url, String tag, String itemCode) {
        super(url, BookPagesRequestResult.class, tag);
        this._itemCode = itemCode;
    }

    @Override
    public BookPagesRequestResult loadDataFromNetwork() throws Exception {

        Map<String, Object> datap = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> param = new HashMap<>();
        param.put("tokenContext", datap);
        // The constructor's itemCode goes out under the "magazineIssueCode" key. The call is made
        // the same way for any code, with no check for null or empty.
        param.put("magazineIssueCode", _itemCode);
        BookPagesRequestResult res = getCustomHeaderRest().postForObject(getUrl(), param, BookPagesRequestResult.class);


        return res;
    }

}
