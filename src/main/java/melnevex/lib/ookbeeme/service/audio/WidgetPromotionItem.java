/*
 * Has the same shape as PromotionItem: price text, description, image and link URLs, a title and
 * child entries from "widgets". The children are typed as WidgetPromotionItem, so trees of this
 * class stay within one type through ListContainer's getList and setList.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

/**
 * 
 * @usage Used to model the promotion data
 */
public class WidgetPromotionItem implements ListContainer<WidgetPromotionItem> {
	/**
	 * The price is text taken straight from JSON and is not parsed as a number.
	 */
	@JsonProperty("price")
	private String price;
	@JsonProperty("description")
	private String description;
	@JsonProperty("imageUrl")
	private String imageUrl;
	@JsonProperty("linkUrl")
	private String linkUrl;
	@JsonProperty("title")
	private String title;
	/**
	 * Starts as an empty list, so getList returns non-null when the key is absent. setList(null)
	 * or a JSON null replaces it.
	 */
	@JsonProperty("widgets")
	private List<WidgetPromotionItem> widgets = new ArrayList<WidgetPromotionItem>();

	@Override
	public List<WidgetPromotionItem> getList() {
		return widgets;
	}

	@Override
	public void setList(List<WidgetPromotionItem> list) {
		this.widgets = list;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
