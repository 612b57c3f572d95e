package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.BaseRequestResult;

/**
 * A magazine's back issues as widgets, read from "GetWidgetBackIssueMagazineResult"; empty when the
 * key is absent.
 */
public class WidgetListRequestResult extends BaseRequestResult<List<WidgetInfo>> {

    @JsonProperty("GetWidgetBackIssueMagazineResult")
    private List<WidgetInfo> _result = new ArrayList<>();

    @Override
    public List<WidgetInfo> getResult() {
        return _result;
    }
}
