/*
 * List container of feed items, bound from the JSON "items" array. It starts as an empty list, but
 * setList stores whatever is passed, including null.
 */
package melnevex.lib.ookbeeme.service.i.feed;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class FeedItemList implements ListContainer<FeedListItem> {
    @JsonProperty("items")
    private List<FeedListItem> items = new ArrayList<>();

    @Override
    public void setList(List<FeedListItem> feedItems) {
        this.items = feedItems;
    }

    @Override
    public List<FeedListItem> getList() {
        return items;
    }
}
