/*
 * Review block mapped by Jackson: the "start" and "length" values, the "totalReviewAvailable"
 * count, and the "Reviews" list of ReviewsItem.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemReviewInfo implements Serializable {
    private static final long serialVersionUID = -4451170163473309248L;


    /**
     * Unlike the other keys in this package, these three keys are lower camel case, and Jackson
     * matches them exactly as written.
     */
    @JsonProperty("length")
    private int _length;

    @JsonProperty("start")
    private int _start;

    @JsonProperty("totalReviewAvailable")
    private int _totalReviewAvailable;


    /**
     * The list starts empty, so getSublistReviewsInfo returns an empty list, not null, when
     * "Reviews" is absent.
     */
    @JsonProperty("Reviews")
    private List<ReviewsItem> _reviewsitem = new ArrayList<>();


    public int getlength() {
        return _length;
    }

    public int getStart() {
        return _start;
    }

    public int getTotalReviewAvailable() {
        return _totalReviewAvailable;
    }

    public List<ReviewsItem> getSublistReviewsInfo() {
        return _reviewsitem;
    }

}
