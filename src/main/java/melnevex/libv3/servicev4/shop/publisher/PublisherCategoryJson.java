package melnevex.libv3.servicev4.shop.publisher;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * The publishers of a content type's shop, each with its picture, title and the link to its own
 * categories.
 */
public class PublisherCategoryJson extends ApiResponse<PublisherCategoryJson.PublisherCategoryDataEntity> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PublisherCategoryDataEntity {

        @JsonProperty("widgets")
        private List<PublisherWidgetEntity> widgets = new ArrayList<>();

        public List<PublisherWidgetEntity> getWidgets() {
            return widgets;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class PublisherWidgetEntity {

            @JsonProperty("title")
            private String title;

            @JsonProperty("imageUrl")
            private String imageUrl;

            @JsonProperty("linkUrl")
            private String linkUrl;

            public String getTitle() {
                return title;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public String getLinkUrl() {
                return linkUrl;
            }
        }
    }
}
