/*
 * Holds the PDF facts of a magazine issue that Jackson binds from "pdfContentInfo": page count,
 * byte sizes with display strings, interactive image, video and audio flags, and a sample flag.
 */
package melnevex.libv3.servicev4.shop.detail.magazine.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MagazineDetailPdfContentInfo {

    @JsonProperty("pageCount")
    private int pageCount;

    /**
     * Byte sizes are ints, so each one is capped at Integer.MAX_VALUE, about 2 GiB.
     */
    @JsonProperty("totalPagesSizeInBytes")
    private int totalPagesSizeInBytes;

    @JsonProperty("interactiveSizeInBytes")
    private int interactiveSizeInBytes;

    /**
     * Taken from the JSON as is; nothing here derives it from the byte count or keeps the two in
     * step.
     */
    @JsonProperty("totalPagesSizeDisplayText")
    private String totalPagesSizeDisplayText;

    @JsonProperty("interactiveSizeDisplayText")
    private String interactiveSizeDisplayText;

    /**
     * Each support flag is a separate boolean that stays false when its key is missing.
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
