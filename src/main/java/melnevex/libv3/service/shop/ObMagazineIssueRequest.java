/*
 * Posts one batch lookup of magazine issues for a list of issue codes, together with the shared
 * token context, and returns the parsed MagazineIssueRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObMagazineIssueRequest extends BaseMelnevexRequest<MagazineIssueRequestResult> {
    /**
     * Holds issue codes, not magazine codes; stored by reference and read only when the request
     * runs.
     */
    private List<String> _itemCode;

    public ObMagazineIssueRequest(String serviceURL, String mAppCode, List<String> itemCode) {
        super(serviceURL,  MagazineIssueRequestResult.class, mAppCode);
        _itemCode = itemCode;
    }

    @Override
    public MagazineIssueRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();

        // set token context and params values
        Map<String, Object> params = new HashMap<>();
        params.put("tokenContext", tokenContext);
        // Converted to an array at send time; a null list throws NullPointerException here.
        params.put("magazineIssueCodes", _itemCode.toArray());

        return getCustomHeaderRest().postForObject(getUrl(), params, MagazineIssueRequestResult.class, new Object[0]);
    }
}
