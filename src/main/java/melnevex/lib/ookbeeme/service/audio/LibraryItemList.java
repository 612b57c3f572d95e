/*
 * Holds the "items" array of AudioLibraryItem that forms the payload of AudioChapterResponse. It
 * starts as an empty list, and setList stores the argument as given, including null.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class LibraryItemList implements ListContainer<AudioLibraryItem> {

    @JsonProperty("items")
    private List<AudioLibraryItem> items = new ArrayList<>();

    @Override
    public void setList(List<AudioLibraryItem> items) {
        this.items = items;
    }

    @Override
    public List<AudioLibraryItem> getList() {
        return items;
    }
}
