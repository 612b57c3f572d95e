/*
 * Holds a book code bound from JSON "bookCode"; getBookCode returns an empty string instead of
 * null when the code is absent.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BookCrossSaleInfo {

    @JsonProperty(value = "bookCode")
    private String bookCode = null;

    public String getBookCode() {
        if (bookCode == null)
            return "";
        return bookCode;
    }
}
