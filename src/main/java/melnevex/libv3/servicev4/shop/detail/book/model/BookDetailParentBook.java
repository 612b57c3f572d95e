/*
 * Holds the name, code, id and cover image of a parent book listed under "parentBooks" in a book
 * detail; Jackson sets the fields from the keys shown, including "_Id" as spelled.
 */
package melnevex.libv3.servicev4.shop.detail.book.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class BookDetailParentBook implements Serializable {

    @JsonProperty("name")
    private String name;

    @JsonProperty("code")
    private String code;

    @JsonProperty("_Id")
    private int _Id;

    @JsonProperty("coverImageUrl")
    private String coverImageUrl;

    public int get_Id() {
        return _Id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }
}
