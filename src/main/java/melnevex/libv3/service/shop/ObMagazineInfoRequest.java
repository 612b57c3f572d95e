/*
 * Posts one batch lookup of magazine info for a list of magazine codes, together with the shared
 * token context, and returns the parsed MagazineRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObMagazineInfoRequest extends BaseMelnevexRequest<MagazineRequestResult> {
    /**
     * Stored by reference, so the caller's list is read only when the request runs.
     */
    private List<String> _itemCode;

    public ObMagazineInfoRequest(String serviceURL, String mAppCode,List<String> itemCode) {
        super(serviceURL,  MagazineRequestResult.class, mAppCode);
        _itemCode = itemCode;
    }

    @Override
    public MagazineRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();

        // set token context and params values
        Map<String, Object> params = new HashMap<>();
        params.put("tokenContext", tokenContext);
        // Converted to an array at send time; a null list throws NullPointerException here.
        params.put("magazineCodes",_itemCode.toArray());

        return getCustomHeaderRest().postForObject(getUrl(), params, MagazineRequestResult.class, new Object[0]);
    }
}
