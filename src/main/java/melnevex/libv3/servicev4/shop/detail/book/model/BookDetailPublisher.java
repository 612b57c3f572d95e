/*
 * Holds the publisher of a book detail as an id, a name, an image and two link strings; Jackson
 * sets each private field from its annotated key, and the getters return the values unchanged.
 */
package melnevex.libv3.servicev4.shop.detail.book.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class BookDetailPublisher implements Serializable {

    @JsonProperty("name")
    private String name;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("imageUrl")
    private String imageUrl;

    /**
     * Left at 0 if the key is missing.
     */
    @JsonProperty("id")
    private int id;

    @JsonProperty("linkSortUrl")
    private String linkSortUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkSortUrl() {
        return linkSortUrl;
    }
}
