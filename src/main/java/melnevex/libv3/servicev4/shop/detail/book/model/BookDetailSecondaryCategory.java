/*
 * Holds the secondary category of a book detail, with the same keys and getters as
 * BookDetailPrimaryCategory, bound by Jackson from the JSON names shown.
 */
package melnevex.libv3.servicev4.shop.detail.book.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class BookDetailSecondaryCategory implements Serializable {

    @JsonProperty("id")
    private int id;

    @JsonProperty("name")
    private String name;

    /**
     * Spelled linkurl, but the annotation binds it to "linkUrl" and getLinkUrl() returns it.
     */
    @JsonProperty("linkUrl")
    private String linkurl;

    @JsonProperty("iconImage")
    private String iconImage;

    @JsonProperty("linkSortUrl")
    private String linkSortUrl;

    public String getName() {
        return name;
    }

    public String getIconImage() {
        return iconImage;
    }

    public String getLinkUrl() {
        return linkurl;
    }

    public int getId() {
        return id;
    }

    public String getLinkSortUrl() {
        return linkSortUrl;
    }
}
