/*
 * Binds the "widgets" JSON array of AudioCatalogInfo behind ListContainer. It starts as an empty
 * ArrayList, and setList replaces it with the given list, including null.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class HomeWidgetList implements ListContainer<AudioCatalogInfo> {

    @JsonProperty("widgets")
    private List<AudioCatalogInfo> widgets = new ArrayList<>();

    @Override
    public List<AudioCatalogInfo> getList() {
        return widgets;
    }

    @Override
    public void setList(List<AudioCatalogInfo> widgets) {
        this.widgets = widgets;
    }
}
