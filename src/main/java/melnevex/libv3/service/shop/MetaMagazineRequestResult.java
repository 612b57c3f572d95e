/*
 * Reads MetaMagazineIssueInfo entries from "GetMetaMagazineInfosResult", the same element type as
 * the meta book and meta issue results. The list stays empty if the key is absent.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.BaseRequestResult;

public class MetaMagazineRequestResult extends BaseRequestResult<List<MetaMagazineIssueInfo>> {

    @JsonProperty("GetMetaMagazineInfosResult")
    private List<MetaMagazineIssueInfo> _result = new ArrayList<>();

    @Override
    public List<MetaMagazineIssueInfo> getResult() {
        return _result;
    }

}
