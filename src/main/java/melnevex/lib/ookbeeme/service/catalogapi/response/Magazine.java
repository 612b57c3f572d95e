/*
 * Holds one magazine title read from a catalog list response, with details of its latest issue and
 * latest back issue, and converts it to a CatalogItem. The annotated fields are filled from their
 * JSON keys. selected has no @JsonProperty, changes only through setSelected and is not copied
 * into the converted item. The conversion takes the item code from the magazine but builds its
 * fallback link from the latest issue code.
 */
package melnevex.lib.ookbeeme.service.catalogapi.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import melnevex.lib.ookbeeme.service.catalogapi.CatalogItem;
import melnevex.lib.v3.config.MelnevexConfig;

public class Magazine {
    @JsonProperty("title")
    private String title;
    @JsonProperty("coverImageUrl")
    private String coverImageUrl;
    @JsonProperty("permissionLevel")
    private int permissionLevel;
    @JsonProperty("rank")
    private int rank;
    @JsonProperty("rating")
    private int rating;
    /**
     * The latestIssue* fields describe the newest issue. Its name, date, code and format flags all
     * feed the converted item.
     */
    @JsonProperty("latestIssueName")
    private String latestIssueName;
    @JsonProperty("latestIssueDate")
    private String latestIssueDate;
    @JsonProperty("latestIssueCode")
    private String latestIssueCode;
    /**
     * Of the latestBackIssue* fields, the conversion copies only the name and the cover URL. The
     * back-issue code and format flags are reachable only through getters.
     */
    @JsonProperty("latestBackIssueName")
    private String latestBackIssueName;
    @JsonProperty("latestBackIssueCode")
    private String latestBackIssueCode;
    @JsonProperty("latestBackIssueCoverImageUrl")
    private String latestBackIssueCoverImageUrl;
    @JsonProperty("country")
    private String country;
    @JsonProperty("code")
    private String code;
    @JsonProperty("isMatureContent")
    private boolean matureContent;
    @JsonProperty("linkUrl")
    private String linkUrl;
    @JsonProperty("countryOfOriginCode")
    private String countryOfOriginCode;
    @JsonProperty("latestIssueSupportsEpub")
    private boolean latestIssueSupportsEpub;
    @JsonProperty("latestIssueSupportsPdf")
    private boolean latestIssueSupportsPdf;
    @JsonProperty("latestIssueSupportsIxvavel")
    private boolean latestIssueSupportsIxvavel;
    @JsonProperty("latestBackIssueSupportsEpub")
    private boolean latestBackIssueSupportsEpub;
    @JsonProperty("latestBackIssueSupportsPdf")
    private boolean latestBackIssueSupportsPdf;
    @JsonProperty("latestBackIssueSupportsIxvavel")
    private boolean latestBackIssueSupportsIxvavel;
    /**
     * categoryIds stays null when the key is absent, because no default list is assigned.
     */
    @JsonProperty("categoryIds")
    private List<String> categoryIds;
    private boolean selected;


    public List<String> getCategoryIds() {
        return categoryIds;
    }

    /**
     * Setting linkUrl to null or an empty string makes toContentItem build the fallback link.
     */
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkUrl(){
        return linkUrl;
    }

    public boolean isMatureContent() {
        return matureContent;
    }

    public void setMatureContent(boolean matureContent) {
        this.matureContent = matureContent;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public int getRank() {
        return rank;
    }

    public int getRating() {
        return rating;
    }

    public String getLatestIssueName() {
        return latestIssueName;
    }

    public String getLatestIssueDate() {
        return latestIssueDate;
    }

    public String getLatestBackIssueName() {
        return latestBackIssueName;
    }

    public String getLatestBackIssueCode() {
        return latestBackIssueCode;
    }

    public String getLatestBackIssueCoverImageUrl() {
        return latestBackIssueCoverImageUrl;
    }

    public String getCountry() {
        return country;
    }

    public String getCode() {
        return code;
    }

    /**
     * Changing latestIssueCode changes the generated fallback link but not the item code.
     */
    public void setLatestIssueCode(String latestIssueCode) {
        this.latestIssueCode = latestIssueCode;
    }

    public String getLatestIssueCode() {
        return latestIssueCode;
    }

    /**
     * Creates a new CatalogItem per call. The latest issue name goes into both subtitle and
     * availableFrom, and the latest back issue name goes into availableUntil. The back issue's
     * cover URL goes into promoText, and the latest issue date goes into label.
     */
    public CatalogItem toContentItem() {
        CatalogItem item = new CatalogItem();

        item.setTitle(getTitle());
        item.setSubtitle(getLatestIssueName());
        item.setPermissionLevel(getPermissionLevel());
        item.setCode(getCode());
        item.setImageUrl(getCoverImageUrl());
        item.setMatureContent(isMatureContent());
        item.setRating(getRating());

        // The given link is set first and replaced only when it is null or empty. The fallback
        // uses latestIssueCode, not code: "M55" gives a link ending in "://mi/M55", and a null
        // issue code gives "://mi/null".
        item.setLinkUrl(getLinkUrl());
        if (getLinkUrl() == null || getLinkUrl().isEmpty()) {
            // generate linkUrl
            item.setLinkUrl(MelnevexConfig.getInstance().getAppScheme() + "://mi/" + getLatestIssueCode());
        }

        item.setAvailableUntil(getLatestBackIssueName());
        item.setAvailableFrom(getLatestIssueName());
        item.setPromoText(getLatestBackIssueCoverImageUrl());
        // orderIndex takes rank, so rank 1 yields orderIndex 1.
        item.setOrderIndex(getRank());
        item.setLabel(getLatestIssueDate());
        // Only the latest issue's format flags are copied. The back-issue flags, country,
        // countryOfOriginCode and categoryIds stay on this object.
        item.setEpubSupported(isLatestIssueSupportsEpub());
        item.setPdfSupported(isLatestIssueSupportsPdf());
        item.setIxvavelSupported(isLatestIssueSupportsIxvavel());


        return item;
    }

    public String getCountryOfOriginCode() {
        return countryOfOriginCode;
    }

    public boolean isLatestIssueSupportsEpub() {
        return latestIssueSupportsEpub;
    }

    public boolean isLatestIssueSupportsPdf() {
        return latestIssueSupportsPdf;
    }

    public boolean isLatestIssueSupportsIxvavel() {
        return latestIssueSupportsIxvavel;
    }

    public boolean isLatestBackIssueSupportsEpub() {
        return latestBackIssueSupportsEpub;
    }

    public boolean isLatestBackIssueSupportsPdf() {
        return latestBackIssueSupportsPdf;
    }

    public boolean isLatestBackIssueSupportsIxvavel() {
        return latestBackIssueSupportsIxvavel;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
