package melnevex.libv3.servicev4.shop.search.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of search results: the matching items under "widgets", empty when there are none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchShopInfo {

    @JsonProperty("widgets")
    private List<SearchShopWidgetInfo> widgets = new ArrayList<>();

    public List<SearchShopWidgetInfo> getWidgets() {
        return widgets;
    }
}
