/*
 * Models one widget node: image, link and icon URLs and a title. Children are read from "widgets"
 * and exposed through ListContainer's getList and setList. This lets generic list code handle
 * widgets at any nesting level, as with CategoryItem.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

/**
 * 
 * @usage Used to model the widget data
 */
public class WidgetItem implements ListContainer<WidgetItem> {
	@JsonProperty("imageUrl")
	private String imageUrl;
	@JsonProperty("linkUrl")
	private String linkUrl;
	@JsonProperty("iconImageUrl")
	private String iconImageUrl;
	@JsonProperty("title")
	private String title;
	/**
	 * Starts as an empty list, so a missing key gives an empty child list. An explicit JSON null
	 * gives null instead.
	 */
	@JsonProperty("widgets")
	private List<WidgetItem> widgets = new ArrayList<WidgetItem>();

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
	 * Stores the given list itself and does not copy it.
	 */
	@Override
	public void setList(List<WidgetItem> list) {
		this.widgets = list;
	}

	@Override
	public List<WidgetItem> getList() {
		return widgets;
	}
}
