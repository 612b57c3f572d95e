/*
 * Wraps the WidgetInfo list read from the JSON field "GetSubWidgetInfoResult".
 * ObSubWidgetInfoRequest parses its response into this type.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.BaseRequestResult;

public class SubWidgetRequestResult extends BaseRequestResult<List<WidgetInfo>> {

    public SubWidgetRequestResult() {
    }

    @JsonProperty("GetSubWidgetInfoResult")
    private List<WidgetInfo> _result = new ArrayList<WidgetInfo>();

    @Override
    public List<WidgetInfo> getResult() {
        return _result;
    }
}
