/*
 * Posts a magazine-metadata keyword search. Unlike the other search requests, start, keyword and
 * length travel as a list of Key/Value entries under "optionalParams", next to the shared token
 * context and a fixed category code.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObSearchMetaMagazineInfoRequest extends BaseMelnevexRequest<MetaMagazineRequestResult> {

    private int _start;
    private int _length;
    private String _keyword;

    public ObSearchMetaMagazineInfoRequest(String serviceURL, String mAppCode, String keyword, int start, int length) {
        super(serviceURL, MetaMagazineRequestResult.class,mAppCode);
        _start = start;
        _length = length;
        _keyword = keyword;
    }

    @Override
    public MetaMagazineRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();

        // set token context and params values
        Map<String, Object> params = new HashMap<>();

        // Each entry is a map with "Key" and "Value" entries, so start 0 is sent as
        // {"Key":"start","Value":0}.
        Map<String, Object> p1 = new HashMap<>();
        p1.put("Key", "start");
        p1.put("Value", _start);

        Map<String, Object> p2 = new HashMap<>();
        p2.put("Key", "keyword");
        p2.put("Value", _keyword);

        Map<String, Object> p3 = new HashMap<>();
        p3.put("Key", "length");
        p3.put("Value", _length);

        // The array order is start, keyword, length.
        Object[] optionalParams = {p1, p2, p3};
        params.put("tokenContext", tokenContext);
        params.put("optionalParams", optionalParams);
        params.put("categoryCode", "");


        return getCustomHeaderRest().postForObject(getUrl(), params, MetaMagazineRequestResult.class, new Object[0]);
    }
}
