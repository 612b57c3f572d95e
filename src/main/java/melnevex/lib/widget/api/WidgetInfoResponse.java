/*
 * Wraps the widget that Jackson reads from the JSON property GetWidgetInfoResult.
 */
package melnevex.lib.widget.api;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WidgetInfoResponse {
    @JsonProperty("GetWidgetInfoResult")
    private WidgetInfo2 result;

    public WidgetInfo2 getResult() {
        return result;
    }
}
