/*
 * Models the payload of a magazine detail response, the type argument of MagazineDetailInfoResult.
 * Jackson fills the private fields from their JSON keys, including two nested issue objects. Those
 * two can be reached only through getAvailableIssue, which picks one of them, while the other
 * fields have plain getters.
 */
package melnevex.libv3.servicev4.shop.detail.magazine.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MagazineDetailInfo {

    /**
     * Filled from "issue"; getAvailableIssue returns it only when latestIssue is null.
     */
    @JsonProperty("issue")
    private MagazineDetailIssueInfo issue;

    @JsonProperty("latestIssue")
    private MagazineDetailIssueInfo latestIssue;

    @JsonProperty("magazineName")
    private String magazineName;

    @JsonProperty("summary")
    private String summary;

    @JsonProperty("country")
    private String country;

    @JsonProperty("language")
    private String language;

    @JsonProperty("publisher")
    private MagazineDetailPublisher publisher;

    @JsonProperty("primaryCategory")
    private MagazineDetailPrimaryCategory primaryCategory;

    @JsonProperty("secondaryCategory")
    private MagazineDetailSecondaryCategory secondaryCategory;

    /**
     * Ranks are primitive ints, so each reads as 0 when its key is absent.
     */
    @JsonProperty("primaryCategoryRank")
    private int primaryCategoryRank;

    @JsonProperty("secondaryCategoryRank")
    private int secondaryCategoryRank;

    @JsonProperty("bestSellerRank")
    private int bestSellerRank;

    @JsonProperty("headCode")
    private String headCode;

    @JsonProperty("isFree")
    private boolean isFree;

    /**
     * A float price; its currency code is kept apart in coverPriceCurrency.
     */
    @JsonProperty("coverPrice")
    private float coverPrice;

    @JsonProperty("coverPriceCurrency")
    private String coverPriceCurrency;

    /**
     * Checks latestIssue first, then issue. With both set it returns latestIssue, with only issue
     * set it returns issue, and with neither set it returns null, so callers must handle null.
     */
    public MagazineDetailIssueInfo getAvailableIssue() {
        if(this.getLastestIssue() != null){
            return this.getLastestIssue();
        } else if (this.getIssue() != null) {
            return this.getIssue();
        } else {
            return null;
        }
    }

    /**
     * Private, so outside code cannot bypass the preference order in getAvailableIssue; Jackson
     * still binds the field through its annotation.
     */
    private MagazineDetailIssueInfo getIssue() {
        return issue;
    }

    private MagazineDetailIssueInfo getLastestIssue() {
        return latestIssue;
    }

    public MagazineDetailPrimaryCategory getPrimaryCategory() {
        return primaryCategory;
    }

    public MagazineDetailSecondaryCategory getSecondaryCategory() {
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

    public String getLanguage() {
        return language;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public String getSummary() {
        return summary;
    }

    public String getCountry() {
        return country;
    }

    public MagazineDetailPublisher getPublisher() {
        return publisher;
    }

    public boolean isFree() {
        return isFree;
    }

    public String getHeadCode() {
        return headCode;
    }

    public float getCoverPrice() {
        return coverPrice;
    }

    public String getCoverPriceCurrency() {
        return coverPriceCurrency;
    }
}
