/*
 * Wraps only a "subCate" list of CategoryItem and exposes it through ListContainer. It has no
 * title or URLs of its own.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class SubCategoryHolder implements ListContainer<CategoryItem> {

	@JsonProperty("subCate")
	private List<CategoryItem> subCate = new ArrayList<CategoryItem>();
	
	@Override
	public void setList(List<CategoryItem> list) {
		this.subCate = list;
	}

	@Override
	public List<CategoryItem> getList() {
		return subCate;
	}

	
}
