/*
 * Loads one widget by id by posting the id with the shared token context, and returns the reply as
 * a WidgetRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObGetWidgetByID extends BaseMelnevexRequest<WidgetRequestResult> {

    private String _id;

    public ObGetWidgetByID(String url, String tag, String id, boolean ismature) {
        super(url, WidgetRequestResult.class, tag);
        this._id = id;
        // The constructor's ismature flag is handed unchanged to setHideMature before any network
        // call is made.
        setHideMature(ismature);
    }

    @Override
    public WidgetRequestResult loadDataFromNetwork() throws Exception {

        Map<String, Object> datap = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> param = new HashMap<>();
        param.put("tokenContext", datap);
        // The id is sent as given, under the "id" key, with no check for null or empty.
        param.put("id", _id);

        WidgetRequestResult res = getCustomHeaderRest().postForObject(getUrl(), param, WidgetRequestResult.class);

        return res;


    }

}
