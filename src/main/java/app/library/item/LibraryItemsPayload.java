package app.library.item;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Jackson fills items from the "items" key. The list starts empty, so a response without that key
 * yields an empty list.
 */
public class LibraryItemsPayload {
    @JsonProperty("items")
    private List<LibraryItem> items = new ArrayList<>();

    public List<LibraryItem> getItems() {
        return items;
    }
}
