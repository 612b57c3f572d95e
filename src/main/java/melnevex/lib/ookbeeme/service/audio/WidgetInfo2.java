/*
 * Maps a catalog widget from JSON (description, image URL, link URL, title and a text price) and
 * nests child widgets of the same shape under "widgets". getList/setList and getWidgets/setWidgets
 * read and replace the same list, which starts empty.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class WidgetInfo2 implements ListContainer<WidgetInfo2> {

    @JsonProperty("description")
    private String description;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("linkUrl")
    private String linkUrl;
    @JsonProperty("title")
    private String title;
    @JsonProperty("widgets")
    private List<WidgetInfo2> widgets = new ArrayList<WidgetInfo2>();

    /**
     * Price is kept as text here, unlike the integer price of AudioBookInfo.
     */
    @JsonProperty("price")
    private String price;


    @Override
    public List<WidgetInfo2> getList() {
        return widgets;
    }

    /**
     * Stores the given list itself; this is the same field that setWidgets replaces.
     */
    @Override
    public void setList(List<WidgetInfo2> widgets) {
        this.widgets = widgets;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<WidgetInfo2> getWidgets() {
        return widgets;
    }

    public void setWidgets(List<WidgetInfo2> widgets) {
        this.widgets = widgets;
    }

}
