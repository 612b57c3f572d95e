package melnevex.libv3.servicev4.shop.detail.review.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.ArrayList;
import java.util.List;
import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * The reviews of one item, for its detail page.
 */
public class DetailReviewResult extends ApiResponse<DetailReviewResult.Data> {

    /**
     * The payload: the list under "items", empty when the key is absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {

        @JsonProperty("items")
        private List<DetailReviewInfo> items = new ArrayList<>();

        public List<DetailReviewInfo> getItems() {
            return items;
        }
    }
}
