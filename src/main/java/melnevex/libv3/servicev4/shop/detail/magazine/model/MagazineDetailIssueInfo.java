/*
 * Describes one magazine issue as Jackson binds it from an "issue" or "latestIssue" object: ids
 * and codes, store product ids, sale and sample flags, dates as strings, a print length and nested
 * PDF content info. The class exposes only getters.
 */
package melnevex.libv3.servicev4.shop.detail.magazine.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MagazineDetailIssueInfo {
    /**
     * Bound to the key "_HeadCode" but read through getHeadCode(), without the underscore.
     */
    @JsonProperty("_HeadCode")
    private String _HeadCode;

    @JsonProperty("_Id")
    private int _Id;

    @JsonProperty("code")
    private String code;

    /**
     * An int that stays 0 when "printLength" is missing.
     */
    @JsonProperty("printLength")
    private int printLength;

    @JsonProperty("coverImageUrl")
    private String coverImageUrl;

    @JsonProperty("appleProductId")
    private String appleProductId;

    /**
     * A product id separate from appleProductId; each one is null when its key is absent.
     */
    @JsonProperty("appleOnePriceProductId")
    private String appleOnePriceProductId;

    @JsonProperty("googleProductId")
    private String googleProductId;

    @JsonProperty("isFree")
    private boolean isFree;

    @JsonProperty("isMarker")
    private boolean isMarker;

    @JsonProperty("isGetSample")
    private boolean isGetSample;

    /**
     * Sale and issue dates stay raw strings, and nothing here parses them.
     */
    @JsonProperty("melnevexSaleDate")
    private String melnevexSaleDate;

    @JsonProperty("isbn")
    private String isbn;

    @JsonProperty("name")
    private String name;

    @JsonProperty("issueDate")
    private String issueDate;

    /**
     * Null when the key is missing; unlike a book, an issue carries no EPUB info.
     */
    @JsonProperty("pdfContentInfo")
    private MagazineDetailPdfContentInfo pdfContentInfo;

    @JsonProperty("readDirection")
    private int readDirection;

    public String getIssueDate() {
        return issueDate;
    }

    public MagazineDetailPdfContentInfo getPdfContentInfo() {
        return pdfContentInfo;
    }

    public String getMelnevexSaleDate() {
        return melnevexSaleDate;
    }

    public boolean isGetSample() {
        return isGetSample;
    }

    public int getReadDirection() {
        return readDirection;
    }

    public boolean isFree() {
        return isFree;
    }

    public String getIsbn() {
        return isbn;
    }

    public int getPrintLength() {
        return printLength;
    }

    public String getAppleProductId() {
        return appleProductId;
    }

    public String getAppleOnePriceProductId() {
        return appleOnePriceProductId;
    }

    public String getGoogleProductId() {
        return googleProductId;
    }

    public int get_Id() {
        return _Id;
    }

    public String getHeadCode() {
        return _HeadCode;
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

    public boolean isMarker() {
        return isMarker;
    }

}
