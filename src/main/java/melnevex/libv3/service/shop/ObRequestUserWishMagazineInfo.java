/*
 * Posts a paged request for the user's wish-listed magazines. The constructor sets the authorize
 * token, token version and hide-mature flag on the base request, and loadDataFromNetwork sends the
 * shared token context with the start/length window.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObRequestUserWishMagazineInfo extends BaseMelnevexRequest<GetUserWishMagazineInfoResult> {
    private int _start;
    private int _length;

    public ObRequestUserWishMagazineInfo(String serviceURL, String mAppCode, int start, int length,String token,int version,boolean isHideAdult) {
        super(serviceURL, GetUserWishMagazineInfoResult.class,mAppCode);
        _start = start;
        _length = length;
        setAuthorzieToken(token);
        setTokenVersion(version);
        setHideMature(isHideAdult);
    }

    @Override
    public GetUserWishMagazineInfoResult loadDataFromNetwork() throws Exception {
        Map<String, Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();
        // set token context and params values
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tokenContext", tokenContext);
        // Start and length are passed through unchecked.
        params.put("start", _start);
        params.put("length", _length);
        return getCustomHeaderRest().postForObject(getUrl(), params, GetUserWishMagazineInfoResult.class, new Object[0]);
    }
}
