/*
 * Models one category node: image, link and icon URLs, a title and child categories read from
 * "subCate". getList and setList expose those children through ListContainer, so code written
 * against that interface can walk nested category levels without knowing this class.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

/**
 * 
 * @usage Used to model the category data
 */
public class CategoryItem implements ListContainer<CategoryItem> {
	@JsonProperty("imageUrl")
	private String imageUrl;
	@JsonProperty("linkUrl")
	private String linkUrl;
	@JsonProperty("iconImageUrl")
	private String iconImageUrl;
	@JsonProperty("title")
	private String title;
	/**
	 * Starts as an empty list, so getList is not null when the key is missing. An explicit JSON
	 * null or setList(null) replaces it with null.
	 */
	@JsonProperty("subCate")
	private List<CategoryItem> subCate = new ArrayList<CategoryItem>();

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getIconImageUrl() {
		return iconImageUrl;
	}

	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Replaces the child list by reference; the list passed in is not copied.
	 */
	@Override
	public void setList(List<CategoryItem> list) {
		this.subCate = list;
	}

	@Override
	public List<CategoryItem> getList() {
		return subCate;
	}
}
