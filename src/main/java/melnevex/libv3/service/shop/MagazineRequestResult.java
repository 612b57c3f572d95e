/*
 * Holds the MagazineInfo list mapped from "GetMagazineInfosExResult". The empty default keeps
 * getResult from returning null when the key is missing.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.BaseRequestResult;

public class MagazineRequestResult extends BaseRequestResult<List<MagazineInfo>> {

    @JsonProperty("GetMagazineInfosExResult")
    private List<MagazineInfo> _result = new ArrayList<>();

    @Override
    public List<MagazineInfo> getResult() {
        return _result;
    }

}
