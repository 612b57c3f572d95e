/*
 * Sends one widget-info request as a POST and returns the reply parsed into WidgetInfoResponse.
 * loadDataFromNetwork just delegates to fetchWidgetInfo. The URL and the REST client with custom
 * headers come from the MelnevexSpiceRequest base class.
 */
package melnevex.lib.widget.api;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class WidgetInfoTask extends MelnevexSpiceRequest {
    private static final String KEY_TOKEN_CONTEXT = "tokenContext";
    private static final String KEY_ID = "id";

    private WidgetRequest tokenInfo;
    private String widgetId;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchWidgetInfo();
    }

    public WidgetInfoTask(String token, WidgetRequest tokenInfo, String widgetId) {
        super(token, WidgetInfoResponse.class);
        this.tokenInfo = tokenInfo;
        this.widgetId = widgetId;
    }

    public WidgetInfoResponse fetchWidgetInfo() throws Exception {
        // The body has two entries: "tokenContext", the map with TokenKey, IsTestUser and AppCode,
        // and "id", the widget id as given.
        Map<String, Object> bodyParams = new HashMap<>();
        bodyParams.put(KEY_TOKEN_CONTEXT, tokenInfo.toMap());
        bodyParams.put(KEY_ID, widgetId);

        return getCustomHeaderRest().postForObject(getUrl(), bodyParams, WidgetInfoResponse.class);
    }
}
