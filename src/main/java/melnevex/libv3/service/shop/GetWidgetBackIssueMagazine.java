/*
 * Request that posts a magazine code, the shared token context and fixed paging values to the
 * configured URL, and returns the reply as a WidgetListRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class GetWidgetBackIssueMagazine extends BaseMelnevexRequest<WidgetListRequestResult> {

    private String _code;

    public GetWidgetBackIssueMagazine(String url, String tag, String code) {
        super(url, WidgetListRequestResult.class, tag);
        this._code = code;
    }


    @Override
    public WidgetListRequestResult loadDataFromNetwork() throws Exception {

        Map<String, Object> datap = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> param = new HashMap<>();
        param.put("tokenContext", datap);
        param.put("magazineCode", _code);
        param.put("optionalParams", null);
        // Paging is fixed at start 0 and length 50. The constructor takes no paging values, so
        // every call asks for the same window.
        param.put("length", 50);
        param.put("start", 0);

        WidgetListRequestResult res = getCustomHeaderRest().postForObject(getUrl(), param, WidgetListRequestResult.class);

        return res;
    }
}
