/*
 * Posts a list of book codes together with the shared token context to the configured URL, and
 * returns the reply deserialized as a BookRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObBookInfoRequest extends BaseMelnevexRequest<BookRequestResult> {

    private List<String> _itemCode;

    public ObBookInfoRequest(String url, String tag, List<String> itemCode) {
        super(url, BookRequestResult.class, tag);
        this._itemCode = itemCode;
    }

    @Override
    public BookRequestResult loadDataFromNetwork() throws Exception {

        Map<String, Object> datap = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> param = new HashMap<>();
        param.put("tokenContext", datap);
        // The codes are sent as the array from toArray. A null list passed to the constructor
        // throws here, and an empty list sends an empty array.
        param.put("bookCodes", _itemCode.toArray());
        BookRequestResult res = getCustomHeaderRest().postForObject(getUrl(), param, BookRequestResult.class);


        return res;
    }

}
