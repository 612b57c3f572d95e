/*
 * Holds the BookInfo list Jackson reads from "GetMagazineIssueInfosResult". The list starts empty,
 * so getResult is not null when the key is absent.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.BaseRequestResult;

public class MagazineIssueRequestResult extends BaseRequestResult<List<BookInfo>> {

    @JsonProperty("GetMagazineIssueInfosResult")
    private List<BookInfo> _result = new ArrayList<>();

    @Override
    public List<BookInfo> getResult() {
        return _result;
    }

}
