/*
 * Wraps PaymentChannel entries from JSON "items". Unlike the other holders here, the list has no
 * initializer, so it is null until set.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ItemListHolder {
	@JsonProperty("items")
	private List<PaymentChannel> items;

	public void setItems(List<PaymentChannel> items) {
		this.items = items;
	}

	public List<PaymentChannel> getItems() {
		return items;
	}
}
