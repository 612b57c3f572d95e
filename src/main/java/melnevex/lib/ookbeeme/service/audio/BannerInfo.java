/*
 * Holds one banner's image URL, link URL, title and description as bound from JSON, with a getter
 * and setter for each field.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

//** Modeling Classes = Used to contain parsed data
public class BannerInfo {
	@JsonProperty("imageUrl")
	private String imageUrl;
	@JsonProperty("linkUrl")
	private String linkUrl;
	@JsonProperty("title")
	private String title;
	@JsonProperty("description")
	private String description;
	
	
	
	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	
}
