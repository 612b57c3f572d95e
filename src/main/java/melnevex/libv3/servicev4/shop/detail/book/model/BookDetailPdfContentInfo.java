/*
 * Carries the PDF facts that Jackson binds from the "pdfContentInfo" object of a book detail: page
 * count, byte sizes with matching display strings, three interactive-media flags and a sample
 * flag.
 */
package melnevex.libv3.servicev4.shop.detail.book.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class BookDetailPdfContentInfo implements Serializable {

    @JsonProperty("pageCount")
    private int pageCount;

    /**
     * Byte sizes are ints, which caps each one at Integer.MAX_VALUE, about 2 GiB.
     */
    @JsonProperty("totalPagesSizeInBytes")
    private int totalPagesSizeInBytes;

    @JsonProperty("interactiveSizeInBytes")
    private int interactiveSizeInBytes;

    /**
     * Taken from the JSON as is; nothing here derives it from totalPagesSizeInBytes or keeps the
     * two in step.
     */
    @JsonProperty("totalPagesSizeDisplayText")
    private String totalPagesSizeDisplayText;

    @JsonProperty("interactiveSizeDisplayText")
    private String interactiveSizeDisplayText;

    /**
     * The three support flags are independent booleans, and each one is false when its key is
     * missing.
     */
    @JsonProperty("supportInteractiveImage")
    private boolean supportInteractiveImage;

    @JsonProperty("supportInteractiveVideo")
    private boolean supportInteractiveVideo;

    @JsonProperty("supportInteractiveAudio")
    private boolean supportInteractiveAudio;

    @JsonProperty("hasSample")
    private boolean hasSample;

    public int getPageCount() {
        return pageCount;
    }

    public int getTotalPagesSizeInBytes() {
        return totalPagesSizeInBytes;
    }

    public int getInteractiveSizeInBytes() {
        return interactiveSizeInBytes;
    }

    public String getTotalPagesSizeDisplayText() {
        return totalPagesSizeDisplayText;
    }

    public String getInteractiveSizeDisplayText() {
        return interactiveSizeDisplayText;
    }

    public boolean isSupportInteractiveImage() {
        return supportInteractiveImage;
    }

    public boolean isSupportInteractiveVideo() {
        return supportInteractiveVideo;
    }

    public boolean isSupportInteractiveAudio() {
        return supportInteractiveAudio;
    }

    public boolean isHasSample() {
        return hasSample;
    }
}
