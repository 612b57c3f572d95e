package melnevex.libv3.servicev4.shop.detail.otherissues.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.ArrayList;
import java.util.List;
import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Other issues by the same author or bought by the same readers, for a detail page.
 */
public class DetailOtherIssueResult extends ApiResponse<DetailOtherIssueResult.Data> {

    /**
     * The payload: the list under "items", empty when the key is absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {

        @JsonProperty("items")
        private List<DetailOtherIssueInfo> items = new ArrayList<>();

        public List<DetailOtherIssueInfo> getItems() {
            return items;
        }
    }
}
