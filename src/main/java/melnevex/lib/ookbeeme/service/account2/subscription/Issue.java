/*
 * Holds one magazine issue, with JsonProperty names for Jackson mapping and a constructor that
 * reads an org.json JSONObject by hand; all fields are exposed read-only.
 */
package melnevex.lib.ookbeeme.service.account2.subscription;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

/**
 * Magazine issue entity
 *
 */
public class Issue {

    @JsonProperty("code")
    private String code;

    @JsonProperty("magazineCode")
    private String magazineCode;

    @JsonProperty("issueName")
    private String issueName;

    @JsonProperty("coverImageUrl")
    private String coverImageUrl;

    @JsonProperty("publishDate")
    private String publishDate;

    @JsonProperty("availableDate")
    private String availableDate;

    @JsonProperty("contentPageCount")
    private int contentPageCount;

    /**
     * Only five of the seven fields are read here, so availableDate stays null and
     * contentPageCount stays 0 for an object built this way. optString returns "" for a missing
     * key, so {"code":"A1"} gives code "A1" and empty strings for the other four.
     */
    public Issue(JSONObject jsonObject) {
        this.code = jsonObject.optString("code");
        this.magazineCode = jsonObject.optString("magazineCode");
        this.issueName = jsonObject.optString("issueName");
        this.coverImageUrl = jsonObject.optString("coverImageUrl");
        this.publishDate = jsonObject.optString("publishDate");
    }

    public String getCode() {
        return code;
    }

    public String getMagazineCode() {
        return magazineCode;
    }

    public String getIssueName() {
        return issueName;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getAvailableDate() {
        return availableDate;
    }

    public int getContentPageCount() {
        return contentPageCount;
    }

}
