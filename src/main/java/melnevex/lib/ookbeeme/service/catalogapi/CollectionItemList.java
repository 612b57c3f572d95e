/*
 * Holds the LibraryItem entries read from the JSON "items" array behind the ListContainer getter
 * and setter. The empty initial list means getList returns no null before any data arrives.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class CollectionItemList implements ListContainer<LibraryItem> {
    @JsonProperty("items")
    private List<LibraryItem> items = new ArrayList<>();

    @Override
    public List<LibraryItem> getList() {
        return items;
    }

    @Override
    public void setList(List<LibraryItem> items) {
        this.items = items;
    }
}
