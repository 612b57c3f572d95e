/*
 * Jackson model of a titled widget section that exposes its widgets through the ListContainer
 * interface.
 */
package melnevex.libv3.servicev4.shop.widget.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class WidgetInfoListServiceV4 implements ListContainer<WidgetInfoServiceV4> {
    @JsonProperty("title")
    private String title;

    @JsonProperty("type")
    private int type;

    @JsonProperty("typeName")
    private String typeName;

    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("widgets")
    private List<WidgetInfoServiceV4> widgetInfoServiceV4List = new ArrayList<>();

    @Override
    public void setList(List<WidgetInfoServiceV4> widgetInfoServiceV4List) {
        this.widgetInfoServiceV4List = widgetInfoServiceV4List;
    }

    /**
     * Returns a fresh copy on each call, so callers can change it without touching the stored
     * list; setList, by contrast, keeps the caller's own list, and a null stored there makes this
     * throw NullPointerException.
     */
    @Override
    public List<WidgetInfoServiceV4> getList() {
        return new ArrayList<>(widgetInfoServiceV4List);
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
