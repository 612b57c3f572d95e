/*
 * Holds one banner's image URL and link URL, each bound to the JSON key of the same name for
 * Jackson, with plain getters and setters.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Banner image with its link.
 */
public class Banner {

    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("linkUrl")
    private String linkUrl;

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

}
