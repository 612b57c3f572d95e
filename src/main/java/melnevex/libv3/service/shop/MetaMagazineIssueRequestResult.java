/*
 * Reads MetaMagazineIssueInfo entries from "GetMetaMagazineIssueInfosResult", sharing its element
 * type with the meta book and meta magazine results. The list is empty when the key is absent.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.BaseRequestResult;

public class MetaMagazineIssueRequestResult extends BaseRequestResult<List<MetaMagazineIssueInfo>> {

    @JsonProperty("GetMetaMagazineIssueInfosResult")
    private List<MetaMagazineIssueInfo> _result = new ArrayList<>();

    @Override
    public List<MetaMagazineIssueInfo> getResult() {
        return _result;
    }
}
