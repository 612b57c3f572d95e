/*
 * Wraps the list of PreviewInfo read from the JSON field "d".
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.v3.data.PreviewInfo;
import melnevex.libv3.BaseRequestResult;

public class PreviewRequestResult extends BaseRequestResult<List<PreviewInfo>> {

    @JsonProperty("d")
    private List<PreviewInfo> _result = new ArrayList<PreviewInfo>();

    @Override
    public List<PreviewInfo> getResult() {
        return _result;
    }
}
