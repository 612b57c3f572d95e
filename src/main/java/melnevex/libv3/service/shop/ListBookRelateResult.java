/*
 * Related-book widgets mapped from "GetBookRelateResult". Unlike the sibling results, this list
 * has no empty default, so a missing key makes getResult return null.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import melnevex.libv3.BaseRequestResult;

public class ListBookRelateResult extends BaseRequestResult<List<WidgetInfo>> {

    @JsonProperty("GetBookRelateResult")
    private List<WidgetInfo> _result;

    @Override
    public List<WidgetInfo> getResult() {
        return _result;
    }
}
