/*
 * Fetches one page of sub-widget entries for a single item and returns the parsed
 * SubWidgetRequestResult. The constructor stores the item code, the paging window and the
 * mature-content flag. On each call, loadDataFromNetwork builds a body from the shared token
 * context and those values and posts it to the configured URL.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObSubWidgetInfoRequest extends BaseMelnevexRequest<SubWidgetRequestResult> {
    private int _start;
    private int _length;
    private String _idCode;

    /**
     * init_id is kept as the start offset and init_type as the page length, and both are sent
     * under "start" and "length".
     */
    public ObSubWidgetInfoRequest(String _url, String _appcode, String itemcode, int init_id, int init_type, boolean hidemature) {
        super(_url, SubWidgetRequestResult.class, _appcode);
        _start = init_id;
        _length = init_type;
        _idCode = itemcode;

        setHideMature(hidemature);
    }

    @Override
    public SubWidgetRequestResult loadDataFromNetwork() throws Exception {
        // The token context is read when the request runs, not when it is built, so any change
        // made to ObServiceContext in between is included.
        Map<String, Object> tokencontext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tokenContext", tokencontext);
        params.put("id", _idCode);
        params.put("start", _start);
        params.put("length", _length);

        final SubWidgetRequestResult subCat = getCustomHeaderRest().postForObject(getUrl(), params, SubWidgetRequestResult.class);
        return subCat;
    }
}
