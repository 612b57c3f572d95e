/*
 * ListContainer of CategoryInfo bound from JSON "items". It starts as an empty ArrayList, and
 * setList stores the given list itself without copying.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class CategoryList implements ListContainer<CategoryInfo> {
	@JsonProperty("items")
	private List<CategoryInfo> items = new ArrayList<>();

	@Override
	public void setList(List<CategoryInfo> items) {
		this.items = items;
	}

	@Override
	public List<CategoryInfo> getList() {
		return items;
	}
}
