/*
 * Holds one author entry from a book detail response: Jackson writes each private field from the
 * JSON key named in its annotation, and the class offers only getters, so values stay as parsed.
 */
package melnevex.libv3.servicev4.shop.detail.book.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class BookDetailAuthor implements Serializable {

    @JsonProperty("name")
    private String name;

    @JsonProperty("linkUrl")
    private String linkUrl;

    /**
     * A primitive int, so it stays 0 when the "id" key is missing.
     */
    @JsonProperty("id")
    private int id;

    @JsonProperty("imageUrl")
    private String imageUrl;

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
