/*
 * Jackson fills the item list from the items key; the list starts empty, so a reply without that
 * key gives an empty list.
 */
package melnevex.lib.ookbeeme.service.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * List of purchasable items
 */
public class PurchasableItemsBody {

    @JsonProperty("items")
    private List<PurchasableItem> items = new ArrayList<>();

    public List<PurchasableItem> getItems() {
        return items;
    }

    public void setItems(List<PurchasableItem> items) {
        this.items = items;
    }
}
