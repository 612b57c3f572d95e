/*
 * Carries the EPUB page count, file size and sample flag that Jackson binds from the
 * "epubContentInfo" object of a book detail response.
 */
package melnevex.libv3.servicev4.shop.detail.book.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class BookDetailEpubContentInfo implements Serializable {

    @JsonProperty("pageCount")
    private int pageCount;

    /**
     * An int, so it cannot hold a size above Integer.MAX_VALUE bytes.
     */
    @JsonProperty("fileSizeInBytes")
    private int fileSizeInBytes;

    @JsonProperty("hasSample")
    private boolean hasSample;

    public int getFileSizeInBytes() {
        return fileSizeInBytes;
    }

    public boolean isHasSample() {
        return hasSample;
    }

    public int getPageCount() {
        return pageCount;
    }
}
