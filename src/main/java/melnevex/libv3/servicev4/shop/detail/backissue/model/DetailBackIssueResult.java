package melnevex.libv3.servicev4.shop.detail.backissue.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.ArrayList;
import java.util.List;
import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * A magazine's back issues, as the detail page's other-issues row lists them.
 */
public class DetailBackIssueResult extends ApiResponse<DetailBackIssueResult.Data> {

    /**
     * The payload: the list under "items", empty when the key is absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {

        @JsonProperty("items")
        private List<DetailBackIssueInfo> items = new ArrayList<>();

        public List<DetailBackIssueInfo> getItems() {
            return items;
        }
    }
}
