/*
 * Holds one catalog entry as Jackson binds it from JSON: code, title, author, cover image URL,
 * permission level, free flag, country, rank, rating and release date. Each field has a plain
 * getter and setter, and the no-argument constructor lets Jackson create the object before it
 * fills the fields.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Book information object.
 */
public class CatalogItem2 {
    /**
     * The four text fields start as empty strings, so an entry whose JSON omits them still returns
     * non-null values from their getters.
     */
    @JsonProperty("code")
    private String code = "";

    @JsonProperty("title")
    private String title = "";

    @JsonProperty("author")
    private String author = "";

    @JsonProperty("coverImageUrl")
    private String coverImageUrl = "";

    @JsonProperty("permissionLevel")
    private int permissionLevel;

    /**
     * The JSON key "isFree" is bound to a field named free, so the accessor pair reads as isFree
     * and setFree.
     */
    @JsonProperty("isFree")
    private boolean free;

    @JsonProperty("publisherName")
    private boolean publisherShown;

    /**
     * country, rank and rating are ints and read as 0 when the JSON leaves them out.
     */
    @JsonProperty("country")
    private int country;

    @JsonProperty("rank")
    private int rank;

    @JsonProperty("rating")
    private int rating;

    /**
     * Unlike the text fields above, the release date has no default and stays null when absent; it
     * is kept as the raw string.
     */
    @JsonProperty("releaseDate")
    private String releaseDate;


    public CatalogItem2() {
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

    public boolean isPublisherShown() {
        return publisherShown;
    }

    public void setPublisherShown(boolean publisherShown) {
        this.publisherShown = publisherShown;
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

    public int getCountry() {
        return country;
    }

    public void setCountry(int country) {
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


}
