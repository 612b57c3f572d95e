package melnevex.libv3.servicev4.shop.category;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.ArrayList;
import java.util.List;
import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * The category widgets of a shop page.
 */
public class CategoryRequestResult extends ApiResponse<CategoryRequestResult.Data> {

    /**
     * The payload: the list under "widgets", empty when the key is absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {

        @JsonProperty("widgets")
        private List<CategoryWidgetInfo> widgets = new ArrayList<>();

        public List<CategoryWidgetInfo> getWidgets() {
            return widgets;
        }
    }
}
