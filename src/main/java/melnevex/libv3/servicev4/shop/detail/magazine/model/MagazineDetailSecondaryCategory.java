/*
 * Holds the secondary category of a magazine detail, with the same keys and getters as
 * MagazineDetailPrimaryCategory.
 */
package melnevex.libv3.servicev4.shop.detail.magazine.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MagazineDetailSecondaryCategory {
    @JsonProperty("id")
    private int id;

    @JsonProperty("name")
    private String name;

    /**
     * Unlike the book categories, this one has an imageUrl and no linkSortUrl.
     */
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
