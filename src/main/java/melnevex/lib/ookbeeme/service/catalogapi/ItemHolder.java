/*
 * Plain holder for a list of ItemEntry taken from JSON "items". It is not a ListContainer; the
 * list starts empty and setItems replaces it whole.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ItemHolder {
	@JsonProperty("items")
	private List<ItemEntry> items = new ArrayList<>();

	public List<ItemEntry> getItems() {
		return items;
	}

	public void setItems(List<ItemEntry> items) {
		this.items = items;
	}
}
