/*
 * ListContainer of CatalogItem2 mapped from JSON "items". It is the payload type of both
 * ItemListResponse and AudioAuthorResponse, and it starts as an empty list.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class ItemList implements ListContainer<CatalogItem2> {
	@JsonProperty("items")
	private List<CatalogItem2> items = new ArrayList<>();

	@Override
	public List<CatalogItem2> getList() {
		return items;
	}

	@Override
	public void setList(List<CatalogItem2> items) {
		this.items = items;
	}
}
