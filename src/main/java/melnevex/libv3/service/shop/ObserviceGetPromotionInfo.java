/*
 * Fetches one page of promotion entries. It posts the shared token context, a sort id and a
 * start/length window to the configured URL, and returns the parsed GetPromotionRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObserviceGetPromotionInfo extends BaseMelnevexRequest<GetPromotionRequestResult> {
    private String _id;
    private int _start;
    private int _length;

    /**
     * _id is sent under "sortId". _start and _length are sent exactly as given, with no range
     * check, so zero or negative values reach the server unchanged.
     */
    public ObserviceGetPromotionInfo(String _url, String appcode, String _id, int _start, int _length) {
        super(_url, GetPromotionRequestResult.class, appcode);
        this._id = _id;
        this._start = _start;
        this._length = _length;
    }

    @Override
    public GetPromotionRequestResult loadDataFromNetwork() throws Exception {
        // The token context is read at execution time rather than captured in the constructor.
        Map<String, Object> tokencontext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tokenContext", tokencontext);
        params.put("sortId", _id);
        params.put("start", _start);
        params.put("length", _length);

        final GetPromotionRequestResult objectResult = getCustomHeaderRest().postForObject(getUrl(), params, GetPromotionRequestResult.class);
        return objectResult;
    }
}
