/*
 * Models one shop category widget that Jackson reads from JSON: an icon image, an image, a link
 * and a title, plus a list of child widgets of this same type, so one response can nest widgets
 * into a tree.
 */
package melnevex.libv3.servicev4.shop.category;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CategoryWidgetInfo {

    @JsonProperty("iconImageUrl")
    private String iconImageUrl;

    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("title")
    private String title;

    @JsonProperty("widgets")
    private List<CategoryWidgetInfo> widgets;

    @JsonProperty("widgetsIncluded")
    private boolean widgetsIncluded;

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Exposes the "widgets" list under another name; the list is null when the JSON has no such
     * key.
     */
    public List<CategoryWidgetInfo> getSubWidgets() {
        return widgets;
    }

    public boolean isWidgetsIncluded() {
        return widgetsIncluded;
    }
}
