package melnevex.libv3.servicev4.shop.category;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * The sort options of a widget list: each has a title, the link that lists the widgets in that
 * order, and whether the order is descending.
 */
public class CategorySortMenuJson extends ApiResponse<CategorySortMenuJson.DataEntity> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataEntity {

        @JsonProperty("items")
        private List<ItemEntity> items = new ArrayList<>();

        public List<ItemEntity> getItems() {
            return items;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ItemEntity {

            @JsonProperty("title")
            private String title;

            @JsonProperty("linkUrl")
            private String linkUrl;

            @JsonProperty("isDesc")
            private boolean isDesc;

            public String getTitle() {
                return title;
            }

            public String getLinkUrl() {
                return linkUrl;
            }

            public boolean isDesc() {
                return isDesc;
            }
        }
    }
}
