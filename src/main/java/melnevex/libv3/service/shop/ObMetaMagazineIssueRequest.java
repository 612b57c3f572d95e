/*
 * Posts a paged request for the issues of one magazine, sending the magazine code, the fixed
 * TYPE_SHOP magazine type, start/length and the shared token context from ObServiceContext.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObMetaMagazineIssueRequest extends BaseMelnevexRequest<MetaMagazineIssueRequestResult> {
    private int _start;
    private String _itemCode;
    private int _length;

    /**
     * Sent as magazineType in every request from this class; no other value is used here.
     */
    public static final int TYPE_SHOP = 2;


    public ObMetaMagazineIssueRequest(String serviceURL, String mAppCode, String itemCode, int start, int length) {
        super(serviceURL, MetaMagazineIssueRequestResult.class, mAppCode);
        _start = start;
        _length = length;
        _itemCode = itemCode;
    }

    @Override
    public MetaMagazineIssueRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();
        // set token context and params values
        Map<String, Object> params = new HashMap<>();
        params.put("tokenContext", tokenContext);
        params.put("magazineType", TYPE_SHOP);
        // The stored item code is the magazine code whose issues are listed.
        params.put("magazineCode", _itemCode);
        params.put("start", _start);
        params.put("length", _length);
        return getCustomHeaderRest().postForObject(getUrl(), params, MetaMagazineIssueRequestResult.class, new Object[0]);
    }
}
