/*
 * Holds one book entry read from a catalog list response and converts it to one of two catalog
 * models: CatalogItem for item views and GroupItem for summaries. The private fields are filled
 * from their @JsonProperty keys. Both conversions read mostly through the getters, so a subclass
 * that overrides a getter changes what gets copied. The two conversions copy the same fields in
 * the same way, including a fallback link built from the app scheme and the code.
 */
package melnevex.lib.ookbeeme.service.catalogapi.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.catalogapi.CatalogItem;
import melnevex.lib.ookbeeme.service.catalogapi.GroupItem;
import melnevex.lib.ookbeeme.service.catalogapi.PageInfo2;
import melnevex.lib.v3.config.MelnevexConfig;

public class Book2 {
    @JsonProperty("code")
    private String code;
    @JsonProperty("title")
    private String title;
    @JsonProperty("author")
    private String author;
    /**
     * Boolean keys with an "is" prefix map to fields without it, and an absent key leaves false.
     */
    @JsonProperty("isFree")
    private boolean free;
    @JsonProperty("isMatureContent")
    private boolean matureContent;
    @JsonProperty("publisherName")
    private String publisherName;
    @JsonProperty("coverImageUrl")
    private String coverImageUrl;
    @JsonProperty("permissionLevel")
    private int permissionLevel;
    @JsonProperty("country")
    private String country;
    @JsonProperty("countryCode")
    private String countryCode;
    @JsonProperty("rank")
    private int rank;
    @JsonProperty("rating")
    private int rating;
    @JsonProperty("releaseDate")
    private String releaseDate;
    @JsonProperty("linkUrl")
    private String linkUrl;
    @JsonProperty("supportsPdf")
    private boolean supportsPdf;
    @JsonProperty("supportsEpub")
    private boolean supportsEpub;
    @JsonProperty("supportsIxvavel")
    private boolean supportsIxvavel;
    /**
     * pdfSample is a nested object read as PageInfo2 and passed to setPdfSample in both
     * conversions. It stays null when the key is absent.
     */
    @JsonProperty("pdfSample")
    private PageInfo2 pdfSample;
    @JsonProperty("overview")
    private String overview;
    @JsonProperty("availableDate")
    private String availableDate;
    /**
     * disney is filled from "isDisney", but DisneyBook overrides isDisney to return true whatever
     * this field holds.
     */
    @JsonProperty("isDisney")
    private boolean disney;

    public String getOverview(){
        return overview;
    }

    public PageInfo2 getPdfSample(){
        return pdfSample;
    }

    public boolean supportsPdf(){
        return supportsPdf;
    }

    public boolean supportsEpub(){
        return supportsEpub;
    }

    public boolean supportsIxvavel(){
        return supportsIxvavel;
    }

    /**
     * Setting linkUrl to null or an empty string makes both conversions fall back to a generated
     * link.
     */
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isMatureContent() {
        return matureContent;
    }

    public void setMatureContent(boolean matureContent) {
        this.matureContent = matureContent;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public String getCountry() {
        return country;
    }

    /**
     * countryCode has a getter but no setter, and neither conversion copies country or
     * countryCode.
     */
    public String getCountryCode() {
        return countryCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getAvailableDate() {
        return availableDate;
    }

    public boolean isDisney() {
        return disney;
    }

    /**
     * Creates a new CatalogItem per call. The subtitle comes from author, and orderIndex comes
     * from rank, so rank 3 yields orderIndex 3.
     */
    public CatalogItem toContentItem() {
        CatalogItem item = new CatalogItem();
        item.setTitle(getTitle());
        item.setPermissionLevel(getPermissionLevel());
        item.setCode(getCode());
        item.setImageUrl(getCoverImageUrl());
        item.setMatureContent(isMatureContent());
        item.setRating(getRating());
        item.setSubtitle(getAuthor());

        // The given link is set first and then overwritten only when it is null or empty. The ||
        // short-circuit keeps isEmpty from running on null. With code "B100" and no link, the
        // result ends in "://b/B100", and a null code gives "://b/null".
        item.setLinkUrl(getLinkUrl());
        if (getLinkUrl() == null || getLinkUrl().isEmpty()) {
            // generate linkUrl
            item.setLinkUrl(MelnevexConfig.getInstance().getAppScheme() + "://b/" + getCode());
        }

        item.setAvailableUntil(getAuthor());
        item.setAvailableFrom(getAuthor());
        item.setOrderIndex(getRank());

        // Only these format flags and the sample are added. free, publisherName, country,
        // releaseDate, overview and availableDate are not carried over.
        item.setPdfSupported(supportsPdf());
        item.setEpubSupported(supportsEpub());
        item.setIxvavelSupported(supportsIxvavel());
        item.setPdfSample(pdfSample);

        return item;
    }

    /**
     * Mirrors toContentItem field for field but produces a GroupItem, so a mapping change made in
     * one method must be made in the other to keep item and summary views consistent.
     */
    public GroupItem toContentSummary(){
        GroupItem item = new GroupItem();
        item.setTitle(getTitle());
        item.setPermissionLevel(getPermissionLevel());
        item.setCode(getCode());
        item.setImageUrl(getCoverImageUrl());
        item.setMatureContent(isMatureContent());
        item.setRating(getRating());
        item.setSubtitle(getAuthor());

        // Uses the same fallback as toContentItem: a null or empty linkUrl is replaced with the
        // app scheme plus "://b/" and the code.
        item.setLinkUrl(getLinkUrl());
        if (getLinkUrl() == null || getLinkUrl().isEmpty()) {
            // generate linkUrl
            item.setLinkUrl(MelnevexConfig.getInstance().getAppScheme() + "://b/" + getCode());
        }

        item.setAvailableUntil(getAuthor());
        item.setAvailableFrom(getAuthor());
        item.setOrderIndex(getRank());

        item.setPdfSupported(supportsPdf());
        item.setEpubSupported(supportsEpub());
        item.setIxvavelSupported(supportsIxvavel());
        item.setPdfSample(pdfSample);

        return item;
    }
}
