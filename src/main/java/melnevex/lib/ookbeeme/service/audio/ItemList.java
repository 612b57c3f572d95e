/*
 * Binds the "items" JSON array of AudioFileInfo behind ListContainer. The list starts empty, and
 * setList swaps in the caller's list as given, including null.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class ItemList implements ListContainer<AudioFileInfo> {

    @JsonProperty("items")
    private List<AudioFileInfo> items = new ArrayList<>();

    @Override
    public List<AudioFileInfo> getList() {
        return items;
    }

    @Override
    public void setList(List<AudioFileInfo> items) {
        this.items = items;
    }
}
