/*
 * Holds one audiobook's detail record as Jackson binds it from JSON, each field tied to its key by
 * @JsonProperty, and can be serialized with Java serialization. Most getters return fields as
 * stored, but a few substitute defaults. getTitle and getGooglePlayProductId turn null into "".
 * getAuthorUrls and getNarratorUrls create the list if needed and add a single "" entry, so
 * callers can always read index 0. getFormattedPrice and getPriceLabel read the separate priceInfo
 * object, while getPriceDisplay reads the raw price field.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PriceInfo;

public class AudioBookDetail implements Serializable {
    @JsonProperty("appStoreProductId")
    private String appStoreProductId;

    @JsonProperty("rating")
    private float rating;


    @JsonProperty("publisherUrl")
    private String publisherUrl;
    /**
     * Without the key this list stays null until getAuthorUrls replaces it with an empty list.
     */
    @JsonProperty("authorUrls")
    private List<String> authorUrls;
    @JsonProperty("narratorUrls")
    private List<String> narratorUrls;
    @JsonProperty("categoryUrl")
    private String categoryUrl;
    @JsonProperty("subCategoryUrl")
    private String subCategoryUrl;
    /**
     * The annotation fixes the JSON key as "isMatureContent", whatever name Jackson would derive
     * from the isMatureContent() getter.
     */
    @JsonProperty("isMatureContent")
    private boolean isMatureContent;

    /**
     * Appended after the amount by getFormattedPrice and getPriceDisplay. This class has no setter
     * for it, so its value comes only from deserialization.
     */
    @JsonProperty("currency")
    private String currency;

    /**
     * Read-only in this class: there is a getter but no setter.
     */
    @JsonProperty("paysBuyProductId")
    private String paysBuyProductId;

    @JsonProperty("audioId")
    private int audioId;
    @JsonProperty("author")
    private String author;
    @JsonProperty("category")
    private String category;
    @JsonProperty("subCategory")
    private String subCategory;
    @JsonProperty("publisher")
    private String publisher;
    @JsonProperty("coverUrl")
    private String coverUrl;
    @JsonProperty("sampleFileUrl")
    private String sampleFileUrl;
    @JsonProperty("format")
    private String format;
    @JsonProperty("language")
    private String language;
    @JsonProperty("isFree")
    private boolean isFree;
    @JsonProperty("audioSaleDate")
    private String audioSaleDate;
    @JsonProperty("saleDate")
    private String saleDate;
    @JsonProperty("publishDate")
    private String publishDate;
    /**
     * A value of -1 makes getPriceDisplay show "N/A". The value is read back through getPrice3.
     */
    @JsonProperty("price")
    private float price;
    @JsonProperty("description")
    private String description;
    @JsonProperty("chapter")
    private int chapter;
    @JsonProperty("duration")
    private long duration;
    @JsonProperty("linkShareFacebook")
    private String linkShareFacebook;
    @JsonProperty("narrator")
    private String narrator;


    @JsonProperty("size")
    private int size;
    @JsonProperty("title")
    private String title;
    @JsonProperty("country")
    private String country;
    @JsonProperty("isbn")
    private String isbn;

    @JsonProperty("googlePlayProductId")
    private String googlePlayProductId;

    private PriceInfo priceInfo = new PriceInfo();

    public boolean isMatureContent() {
        return isMatureContent;
    }

    /**
     * Changes the field in place. A null or empty list becomes [""], so a response without author
     * URLs still yields one readable entry. Later calls add nothing more, because the size is then
     * 1.
     */
    public List<String> getAuthorUrls() {
        if (authorUrls == null) authorUrls = new ArrayList<String>();
        if (authorUrls.size() <= 0) {
            authorUrls.add("");
        }
        return authorUrls;
    }

    /**
     * Follows the same rule as getAuthorUrls: a missing or empty narrator list becomes [""] and is
     * stored back into the field.
     */
    public List<String> getNarratorUrls() {
        if (narratorUrls == null) narratorUrls = new ArrayList<String>();
        if (narratorUrls.size() <= 0) {
            narratorUrls.add("");
        }
        return narratorUrls;
    }

    public String getSubCategoryUrl() {
        return subCategoryUrl;
    }

    public String getSubCategory() {
        return subCategory;
    }
    public void setSubCategoryUrl(String subCategoryUrl) {
        this.subCategoryUrl = subCategoryUrl;
    }

    public String getCategoryUrl() {
        return categoryUrl;
    }
    public void setCategoryUrl(String categoryUrl) {
        this.categoryUrl = categoryUrl;
    }

    public String getPublisherUrl() {
        return publisherUrl;
    }

    public void setPublisherUrl(String publisherUrl) {
        this.publisherUrl = publisherUrl;
    }

    public int getChapter() {
        return chapter;
    }

    public long getDuration() {
        return duration;
    }

    public String getLinkShareFacebook() {
        return linkShareFacebook;
    }

    public String getNarrator() {
        return narrator;
    }

    public int getSize() {
        return size;
    }

    /**
     * Returns "" instead of null, so callers can use the title without a null check.
     */
    public String getTitle() {
        if (this.title == null) {
            return "";
        }
        return title;
    }

    public int getAudioId() {
        return audioId;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSampleFileUrl() {
        return sampleFileUrl;
    }

    public void setSampleFileUrl(String sampleFileUrl) {
        this.sampleFileUrl = sampleFileUrl;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public String getAudioSaleDate() {
        return audioSaleDate;
    }

    public void setAudioSaleDate(String audioSaleDate) {
        this.audioSaleDate = audioSaleDate;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    /**
     * This is the only getter for the raw price field, and it is what getPriceDisplay compares
     * against -1.
     */
    public float getPrice3() {
        return price;
    }

    /**
     * Price with currency, e.g. 1.00 USD
     */
    public String getFormattedPrice() {
        // The free flag is checked first, so a free book shows "Free" even when priceInfo holds a
        // price.
        if (isFree()) {
            return "Free";
        }
        // A missing priceInfo or a price of 0 yields an empty string rather than "0.00".
        if (getPriceInfo() == null)
            return "";
        if (getPriceInfo().getPrice() == 0)
            return "";
        // Formats to two decimals and appends the currency. For example, a price of 1.5 with
        // currency "USD" gives "1.50 USD". The default locale decides the decimal separator.
        return String.format("%.02f", getPriceInfo().getPrice()) + " " + getCurrency();
    }

    /**
     * Price text of the price info
     */
    public String getPriceLabel() {
        // Uses the same guards as getFormattedPrice, but returns PriceInfo's own text instead of
        // building one from the amount and currency.
        if (isFree()) {
            return "Free";
        }
        if (getPriceInfo() == null)
            return "";
        if (getPriceInfo().getPrice() == 0)
            return "";
        return getPriceInfo().getPriceText();
    }

    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    public void setPriceInfo(PriceInfo priceInfo) {
        this.priceInfo = priceInfo;
    }

    /**
     * Uses -1 as the "no price" marker. Otherwise the float is concatenated as-is: 1.5 with "USD"
     * gives "1.5 USD", and 1.0 gives "1.0 USD", with no two-decimal formatting.
     */
    public String getPriceDisplay() {
        if (getPrice3() == -1)
            return "N/A";
        else
            return getPrice3() + " " + getCurrency();
    }

    /**
     * Writes only the raw price field. The priceInfo object is untouched, so getFormattedPrice and
     * getPriceLabel do not change.
     */
    public void setPrice(float price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLinkShareFacebook(String linkShareFacebook) {
        this.linkShareFacebook = linkShareFacebook;
    }

    public void setNarrator(String narrator) {
        this.narrator = narrator;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    /**
     * Returns "" in place of null, unlike getAppStoreProductId, which returns the field as stored.
     */
    public String getGooglePlayProductId() {
        if (this.googlePlayProductId == null) return "";
        return googlePlayProductId;
    }

    public void setGooglePlayProductId(String googlePlayProductId) {
        this.googlePlayProductId = googlePlayProductId;
    }

    public String getAppStoreProductId() {
        return appStoreProductId;
    }

    public void setAppStoreProductId(String appStoreProductId) {
        this.appStoreProductId = appStoreProductId;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPaysBuyProductId() {
        return paysBuyProductId;
    }

    /**
     * This field is separate from audioSaleDate; each has its own JSON key.
     */
    public String getSaleDate(){
        return saleDate;
    }

    public void setSaleDate(String saleDate) {
        this.saleDate = saleDate;
    }
}
