package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.BaseRequestResult;

/**
 * One widget, with its sub-widgets, read from "GetWidgetInfoResult"; null when the key is absent.
 */
public class WidgetRequestResult extends BaseRequestResult<WidgetInfo> {

    @JsonProperty("GetWidgetInfoResult")
    private WidgetInfo _result;

    @Override
    public WidgetInfo getResult() {
        return _result;
    }
}
