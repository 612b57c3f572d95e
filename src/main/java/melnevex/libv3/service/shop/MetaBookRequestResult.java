/*
 * Reads MetaMagazineIssueInfo entries from "GetMetaBookInfosResult", the same element type the two
 * meta magazine results use. The list is empty when the key is absent.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.BaseRequestResult;

public class MetaBookRequestResult extends BaseRequestResult<List<MetaMagazineIssueInfo>> {

    @JsonProperty("GetMetaBookInfosResult")
    private List<MetaMagazineIssueInfo> _result = new ArrayList<>();

    @Override
    public List<MetaMagazineIssueInfo> getResult() {
        return _result;
    }
}
