/*
 * Wraps the ItemReviewInfo under "GetItemReviewResult". The field has no default, so getResult is
 * null when that key is missing.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.BaseRequestResult;

public class ItemReviewRequestResult extends BaseRequestResult<ItemReviewInfo>{

    @JsonProperty("GetItemReviewResult")
    private ItemReviewInfo _result;


    @Override
    public ItemReviewInfo getResult() {
        return _result;
    }

}
