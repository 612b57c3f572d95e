package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.BaseRequestResult;

/**
 * The rating counts of one item, read from "GetItemRatingResult"; null when the key is absent.
 */
public class ItemRatingRequestResult extends BaseRequestResult<ItemRatingInfo> {

    @JsonProperty("GetItemRatingResult")
    private ItemRatingInfo _result;

    @Override
    public ItemRatingInfo getResult() {
        return _result;
    }
}
