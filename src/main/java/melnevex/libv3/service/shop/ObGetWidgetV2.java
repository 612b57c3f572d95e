/*
 * Fetches a widget payload with a GET request to the base URL and deserializes it into the class
 * passed by the caller, after passing the hide-mature flag to the base request.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObGetWidgetV2<T> extends BaseMelnevexRequest<T> {

    /**
     * Kept because generics are erased at runtime, so T alone cannot tell the REST client which
     * class to build from the response.
     */
    private Class<T> clazz;

    public ObGetWidgetV2(String serviceURL, Class clzz, String mAppCode, boolean hideMature) {
        super(serviceURL, clzz, mAppCode);
        clazz = clzz;
        setHideMature(hideMature);
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        // set token context and params values
        Map<String, Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> params = new HashMap<>();
        params.put("tokenContext", tokenContext);
        return getCustomHeaderRest().getForObject(getUrl(), clazz, new Object[0]);
    }
}
