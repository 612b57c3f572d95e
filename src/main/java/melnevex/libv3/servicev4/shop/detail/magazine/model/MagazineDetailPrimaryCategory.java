/*
 * Holds the primary category of a magazine detail as an id, a name and link, image and icon
 * strings, each bound by Jackson from the key shown.
 */
package melnevex.libv3.servicev4.shop.detail.magazine.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MagazineDetailPrimaryCategory {

    /**
     * Left at 0 when the key is missing.
     */
    @JsonProperty("id")
    private int id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("iconImage")
    private String iconImage;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getIconImage() {
        return iconImage;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
