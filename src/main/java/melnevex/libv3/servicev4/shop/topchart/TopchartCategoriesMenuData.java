/*
 * Mutable JSON model of a top-chart category menu: a title, an image and its list of payment
 * widgets.
 */
package melnevex.libv3.servicev4.shop.topchart;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class TopchartCategoriesMenuData {

    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("title")
    private String title;

    /**
     * Starts as an empty list, so getWidgets returns non-null when the key is absent, until
     * setWidgets stores whatever is passed, null included.
     */
    @JsonProperty("widgets")
    private List<TopchartPaymentMenuData> widgets = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<TopchartPaymentMenuData> getWidgets() {
        return widgets;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setWidgets(List<TopchartPaymentMenuData> widgets) {
        this.widgets = widgets;
    }
}
