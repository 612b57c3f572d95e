/*
 * Wraps the "items" JSON array of AudioChapterInfo behind ListContainer. The list starts empty,
 * but setList stores its argument as given, so passing null makes getList return null.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class ChapterItemList implements ListContainer<AudioChapterInfo> {

    @JsonProperty("items")
    private List<AudioChapterInfo> items = new ArrayList<>();

    @Override
    public List<AudioChapterInfo> getList() {
        return items;
    }

    @Override
    public void setList(List<AudioChapterInfo> items) {
        this.items = items;
    }
}
