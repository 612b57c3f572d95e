/*
 * Models the payload of a book detail response, the type argument of BookDetailInfoResult. Jackson
 * fills each annotated private field from its JSON key and builds the nested publisher, category,
 * content-info, author and parent-book objects the same way, and the class exposes only getters.
 * The class and all its nested types implement Serializable, so a parsed book can go through Java
 * serialization as a whole.
 */
package melnevex.libv3.servicev4.shop.detail.book.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookDetailInfo implements Serializable {

    @JsonProperty("isbn")
    private String isbn;

    /**
     * Kept as the raw string from the JSON, and no date parsing happens here; the same holds for
     * melnevexSaleDate.
     */
    @JsonProperty("issueDate")
    private String issueDate;

    @JsonProperty("summary")
    private String summary;

    @JsonProperty("name")
    private String name;

    /**
     * Bound to the key "_Id" exactly as spelled, with the leading underscore and capital I, so any
     * other spelling in the JSON leaves this 0.
     */
    @JsonProperty("_Id")
    private int _Id;

    @JsonProperty("googleProductId")
    private String googleProductId;

    @JsonProperty("appleProductId")
    private String appleProductId;

    @JsonProperty("code")
    private String code;

    /**
     * A float, so a price such as 0.1 is held only approximately; the currency code is kept
     * separately in coverPriceCurrency.
     */
    @JsonProperty("coverPrice")
    private float coverPrice;

    @JsonProperty("country")
    private String country;

    @JsonProperty("language")
    private String language;

    @JsonProperty("coverImageUrl")
    private String coverImageUrl;

    @JsonProperty("coverPriceCurrency")
    private String coverPriceCurrency;

    @JsonProperty("headCode")
    private String headCode;

    @JsonProperty("primaryCategory")
    private BookDetailPrimaryCategory primaryCategory;

    @JsonProperty("secondaryCategory")
    private BookDetailSecondaryCategory secondaryCategory;

    /**
     * Ranks are primitive ints, so a rank missing from the JSON reads as 0 and cannot be told
     * apart from an explicit 0.
     */
    @JsonProperty("primaryCategoryRank")
    private int primaryCategoryRank;

    @JsonProperty("secondaryCategoryRank")
    private int secondaryCategoryRank;

    @JsonProperty("bestSellerRank")
    private int bestSellerRank;

    /**
     * The explicit key keeps the "is" prefix in the JSON name, and the getter isMarker() returns
     * this field.
     */
    @JsonProperty("isMarker")
    private boolean isMarker;

    @JsonProperty("isGetSample")
    private boolean isGetSample;

    @JsonProperty("melnevexSaleDate")
    private String melnevexSaleDate;

    @JsonProperty("readDirection")
    private int readDirection;

    @JsonProperty("isFree")
    private boolean isFree;

    /**
     * Either content-info object is null when its key is absent, so check each one before use.
     */
    @JsonProperty("pdfContentInfo")
    private BookDetailPdfContentInfo pdfContentInfo;

    @JsonProperty("epubContentInfo")
    private BookDetailEpubContentInfo epubContentInfo;

    @JsonProperty("publisher")
    private BookDetailPublisher publisher;

    /**
     * Starts as an empty list, so a response with no "authors" key gives an empty list rather than
     * null; parentBooks is set up the same way.
     */
    @JsonProperty("authors")
    private List<BookDetailAuthor> authors = new ArrayList<>();

    @JsonProperty("parentBooks")
    private List<BookDetailParentBook> parentBooks = new ArrayList<>();


    public String getIssueDate() {
        return issueDate;
    }

    /**
     * Returns the stored list itself, so any change a caller makes shows up in this object.
     */
    public List<BookDetailAuthor> getAuthors() {
        return authors;
    }

    public float getCoverPrice() {
        return coverPrice;
    }

    public String getCoverPriceCurrency() {
        return coverPriceCurrency;
    }

    public BookDetailPublisher getPublisher() {
        return publisher;
    }

    public BookDetailPdfContentInfo getPdfContentInfo() {
        return pdfContentInfo;
    }

    public BookDetailEpubContentInfo getEpubContentInfo() {
        return epubContentInfo;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getLanguage() {
        return language;
    }

    public String getSummary() {
        return summary;
    }

    public String getCountry() {
        return country;
    }

    public BookDetailPrimaryCategory getPrimaryCategory() {
        return primaryCategory;
    }

    public BookDetailSecondaryCategory getSecondaryCategory() {
        return secondaryCategory;
    }

    public int getPrimaryCategoryRank() {
        return primaryCategoryRank;
    }

    public int getSecondaryCategoryRank() {
        return secondaryCategoryRank;
    }

    public int getBestSellerRank() {
        return bestSellerRank;
    }

    public String getMelnevexSaleDate() {
        return melnevexSaleDate;
    }

    public List<BookDetailParentBook> getParentBooks() {
        return parentBooks;
    }

    public int getReadDirection() {
        return readDirection;
    }

    public boolean isFree() {
        return isFree;
    }

    public String getAppleProductId() {
        return appleProductId;
    }

    public String getGoogleProductId() {
        return googleProductId;
    }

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

    public String getHeadCode() {
        return headCode;
    }

    public boolean isMarker() {
        return isMarker;
    }

    public boolean isGetSample() {
        return isGetSample;
    }
}
