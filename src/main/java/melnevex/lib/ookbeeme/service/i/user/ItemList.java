package melnevex.lib.ookbeeme.service.i.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

/**
 * Starts with an empty list, so a missing "items" key gives an empty list. setList can still store
 * null.
 */
public class ItemList implements ListContainer<Item> {
    @JsonProperty("items")
    private List<Item> items = new ArrayList<Item>();
    @Override
    public void setList(List<Item> items) {
        this.items = items;
    }

    @Override
    public List<Item> getList() {
        return items;
    }
}
