/*
 * Posts a check of whether one item is on the user's wish list, sending its code under a key
 * chosen by content type together with the shared token context.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObRequestIsUserWishInfo extends BaseMelnevexRequest<ObIsUerWishRequestResult> {
    private String _code;
    private int _type;

    public ObRequestIsUserWishInfo(String serviceURL, String mAppCode, String code, int type, boolean isHideAdult) {
        super(serviceURL, ObIsUerWishRequestResult.class,mAppCode);
        setHideMature(isHideAdult);
        _code = code;
        _type = type;
    }

    @Override
    public ObIsUerWishRequestResult loadDataFromNetwork() throws Exception {
        // The key defaults to "issueCode"; only the novel and book types switch it to "bookCode".
        // For example, a novel with code "X" sends {"bookCode":"X"}, while a magazine or any other
        // type sends {"issueCode":"X"}.
        String _key= "issueCode";
        if(_type == ContentType.NOVEL.getIntValue() || _type == ContentType.BOOK.getIntValue())
            _key = "bookCode";
        Map<String, Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();
        // set token context and params values
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tokenContext", tokenContext);
        params.put(_key, _code);
        return getCustomHeaderRest().postForObject(getUrl(), params, ObIsUerWishRequestResult.class, new Object[0]);
    }
}
