/*
 * Response wrapper that exposes, through getResult, the list of BookPageInfo that Jackson reads
 * from the "GetBookPagesResult" key.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.BaseRequestResult;

public class BookPagesRequestResult extends BaseRequestResult<List<BookPageInfo>> {

    @JsonProperty("GetBookPagesResult")
    private List<BookPageInfo> _result = new ArrayList<>();

    @Override
    public List<BookPageInfo> getResult() {
        return _result;
    }

}
