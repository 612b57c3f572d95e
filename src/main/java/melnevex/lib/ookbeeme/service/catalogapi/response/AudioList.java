/*
 * Wraps the "items" array of an audio list response in the ListContainer shape. The list starts
 * empty, so an absent key still yields an empty list, and setList stores the reference it is
 * given.
 */
package melnevex.lib.ookbeeme.service.catalogapi.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class AudioList implements ListContainer<AudioItem> {
    @JsonProperty("items")
    private List<AudioItem> items = new ArrayList<AudioItem>();

    @Override
    public void setList(List<AudioItem> list) {
        this.items = list;
    }

    @Override
    public List<AudioItem> getList() {
        return items;
    }
}
