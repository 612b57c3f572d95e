/*
 * Holds one back issue that Jackson decodes from the back-issue detail response: identifiers,
 * store product ids, sale and issue dates, flags and a PDF content block. It reuses the magazine
 * detail model for that block, so both detail types share one PDF shape.
 */
package melnevex.libv3.servicev4.shop.detail.backissue.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailPdfContentInfo;

public class DetailBackIssueInfo {

    /**
     * The JSON key keeps its leading underscore, and as an int this field becomes 0 when the key
     * is absent.
     */
    @JsonProperty("_Id")
    private int _Id;

    @JsonProperty("_HeadCode")
    private String _HeadCode;

    @JsonProperty("appleOnePriceProductId")
    private String appleOnePriceProductId;

    @JsonProperty("appleProductId")
    private String appleProductId;

    @JsonProperty("code")
    private String code;

    @JsonProperty("coverImageUrl")
    private String coverImageUrl;

    @JsonProperty("googleProductId")
    private String googleProductId;

    /**
     * Both this flag and isGetSample are primitives, so a missing key reads as false.
     */
    @JsonProperty("isFree")
    private boolean isFree;

    @JsonProperty("isGetSample")
    private boolean isGetSample;

    @JsonProperty("isbn")
    private String isbn;

    @JsonProperty("issueDate")
    private String issueDate;

    @JsonProperty("name")
    private String name;

    @JsonProperty("melnevexSaleDate")
    private String melnevexSaleDate;

    /**
     * This type comes from the magazine detail package, so any change there also changes what this
     * field accepts.
     */
    @JsonProperty("pdfContentInfo")
    private MagazineDetailPdfContentInfo pdfContentInfo;

    /**
     * Both printLength and readDirection are plain ints stored as sent; this class does not check
     * their range.
     */
    @JsonProperty("printLength")
    private int printLength;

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

    /**
     * The accessor names keep the underscores of their JSON keys.
     */
    public int get_Id() {
        return _Id;
    }

    public String get_HeadCode() {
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
}
