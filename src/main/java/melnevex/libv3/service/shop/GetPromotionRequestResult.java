/*
 * Carries the GetPromotionInfo list mapped from "GetPromotionInfoResult". The empty-list default
 * keeps getResult from returning null when the key is absent.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.BaseRequestResult;

public class GetPromotionRequestResult extends BaseRequestResult<List<GetPromotionInfo>> {

    @JsonProperty("GetPromotionInfoResult")
    private List<GetPromotionInfo> _result = new ArrayList<>();

    @Override
    public List<GetPromotionInfo> getResult() {
        return _result;
    }

}
