/*
 * One item of the magazine library response, which Jackson binds field by field using the
 * annotated key names, with format support and expiry held in nested objects. Only hash and id
 * have setters, so every other field is set only by deserialization.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetMagazineLibraryInfo {

    @JsonProperty("author")
    private String author;

    @JsonProperty("bookSeriesCode")
    private String bookSeriesCode;

    @JsonProperty("bookSeriesName")
    private String bookSeriesName;

    @JsonProperty("bookSeriesOrder")
    private int bookSeriesOrder;

    @JsonProperty("code")
    private String code;

    /**
     * Null when the response has no contentFormats object, so check it before reading the flags.
     */
    @JsonProperty("contentFormats")
    private GetMagazineLibraryContentFormatsInfo contentFormats;

    @JsonProperty("contentRevision")
    private int contentRevision;

    @JsonProperty("coverUrl")
    private String coverUrl;

    @JsonProperty("defaultFormat")
    private String defaultFormat;

    @JsonProperty("displayName")
    private String displayName;

    @JsonProperty("duration")
    private int duration;

    /**
     * Null when the response has no expireInfo object.
     */
    @JsonProperty("expireInfo")
    private GetMagazineLibraryExpiredInfo expireInfo;

    @JsonProperty("expired")
    private boolean expired;

    @JsonProperty("hash")
    private String hash;

    @JsonProperty("headCode")
    private String headCode;

    /**
     * Primitive fields such as this id read as 0 when their keys are missing from the JSON, and
     * booleans as false.
     */
    @JsonProperty("id")
    private int id;

    @JsonProperty("instructor")
    private String instructor;

    @JsonProperty("isMatureContent")
    private boolean isMatureContent;

    @JsonProperty("isRemove")
    private boolean isRemove;

    /**
     * Dates stay as the raw strings from the JSON; nothing here parses or validates them.
     */
    @JsonProperty("issueDate")
    private String issueDate;

    /**
     * itemType and defaultFormat stay plain strings and are not mapped to enums here.
     */
    @JsonProperty("itemType")
    private String itemType;

    @JsonProperty("name")
    private String name;

    @JsonProperty("narrator")
    private String narrator;

    @JsonProperty("path")
    private String path;

    @JsonProperty("purchaseDate")
    private String purchaseDate;

    /**
     * Kept as the raw int from the JSON; this class does not map it to any direction type.
     */
    @JsonProperty("readDirection")
    private int readDirection;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getHeadCode() {
        return headCode;
    }

    public String getItemType() {
        return itemType;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getContentRevision() {
        return contentRevision;
    }

    public boolean isRemove() {
        return isRemove;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getDefaultFormat() {
        return defaultFormat;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getBookSeriesName() {
        return bookSeriesName;
    }

    public String getBookSeriesCode() {
        return bookSeriesCode;
    }

    public int getBookSeriesOrder() {
        return bookSeriesOrder;
    }

    public String getAuthor() {
        return author;
    }

    public int getReadDirection() {
        return readDirection;
    }

    public String getNarrator() {
        return narrator;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    public GetMagazineLibraryContentFormatsInfo getContentFormats() {
        return contentFormats;
    }

    public String getInstructor() {
        return instructor;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns the top-level expired key, which is separate from expireInfo's own isExpire flag, so
     * the two can disagree.
     */
    public boolean isExpired() {
        return expired;
    }

    public GetMagazineLibraryExpiredInfo getExpireInfo() {
        return expireInfo;
    }
}
