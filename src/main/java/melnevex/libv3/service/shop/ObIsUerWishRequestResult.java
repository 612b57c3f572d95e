package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.BaseRequestResult;

/**
 * Whether the user has wished for an item. The book call answers under "IsUserWishBookResult" and
 * the magazine call under "IsUserWishmagazineResult"; the flag of the other call stays false.
 */
public class ObIsUerWishRequestResult extends BaseRequestResult<Boolean> {

    @JsonProperty("IsUserWishBookResult")
    private boolean _resultBook;

    @JsonProperty("IsUserWishmagazineResult")
    private boolean _resultMagazine;

    public boolean getResultBook() {
        return _resultBook;
    }

    public boolean getResultMagazine() {
        return _resultMagazine;
    }

    @Override
    public Boolean getResult() {
        return _resultBook || _resultMagazine;
    }
}
