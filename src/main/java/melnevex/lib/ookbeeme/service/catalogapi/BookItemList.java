/*
 * ListContainer of BookItem bound from the JSON "items" array. The list starts empty, so getList
 * returns an empty list until it is replaced, and setList stores the caller's list without copying
 * it.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class BookItemList implements ListContainer<BookItem> {
	@JsonProperty("items")
	private List<BookItem> items = new ArrayList<>();

	@Override
	public void setList(List<BookItem> items) {
		this.items = items;
	}

	@Override
	public List<BookItem> getList() {
		return items;
	}
}
