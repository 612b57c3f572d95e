/*
 * Binds the "widgets" JSON array, here holding AudioCatalogWidgetInfo rather than the
 * AudioCatalogInfo used by HomeWidgetList. It starts empty, and setList replaces it, including
 * with null.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class WidgetList implements ListContainer<AudioCatalogWidgetInfo> {

    @JsonProperty("widgets")
    private List<AudioCatalogWidgetInfo> widgets = new ArrayList<>();

    @Override
    public void setList(List<AudioCatalogWidgetInfo> widgets) {
        this.widgets = widgets;
    }

    @Override
    public List<AudioCatalogWidgetInfo> getList() {
        return widgets;
    }
}
