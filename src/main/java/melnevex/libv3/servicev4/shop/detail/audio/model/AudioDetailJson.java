/*
 * Describes an audio item's shop detail as Gson decodes it: AudioDetailJson is the ApiResponse
 * wrapper, and the nested AudioDetailInfo holds the item's fields. The class has no setters or
 * constructor arguments, so each field is filled only through its SerializedName key, and callers
 * read the fields through plain getters. Text values such as duration, size, rating and the dates
 * stay as raw strings and are not parsed here.
 */
package melnevex.libv3.servicev4.shop.detail.audio.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Binds ApiResponse's type parameter to the nested AudioDetailInfo, which keeps the wrapper and
 * its payload class together in one file.
 */
public class AudioDetailJson extends ApiResponse<AudioDetailJson.AudioDetailInfo> {

    /**
     * Static, so an instance can be built without an enclosing AudioDetailJson; keys missing from
     * the JSON leave object fields null and primitives at their defaults.
     */
    public static class AudioDetailInfo {
        @SerializedName("appStoreOnePriceProductId")
        private String appStoreOnePriceProductId;
        @SerializedName("appStoreProductId")
        private String appStoreProductId;
        @SerializedName("audioId")
        private String audioId;
        @SerializedName("author")
        private String author;
        /**
         * Author data arrives as three separate lists next to the single author string, and
         * nothing here checks that the lists have matching lengths.
         */
        @SerializedName("authorIds")
        private List<String> authorIds;
        @SerializedName("authorNames")
        private List<String> authorNames;
        @SerializedName("authorUrls")
        private List<String> authorUrls;
        @SerializedName("category")
        private String category;
        @SerializedName("categoryId")
        private String categoryId;
        @SerializedName("categoryUrl")
        private String categoryUrl;
        @SerializedName("chapter")
        private String chapter;
        @SerializedName("country")
        private String country;
        @SerializedName("coverUrl")
        private String coverUrl;
        @SerializedName("currency")
        private String currency;
        @SerializedName("description")
        private String description;
        @SerializedName("duration")
        private String duration;
        @SerializedName("format")
        private String format;
        @SerializedName("googlePlayProductId")
        private String googlePlayProductId;
        /**
         * Because this is a primitive, a missing isFree key reads as false rather than null.
         */
        @SerializedName("isFree")
        private boolean isFree;
        /**
         * Unlike isFree, this flag is a String, so callers must compare its text instead of
         * testing a boolean.
         */
        @SerializedName("isMatureContent")
        private String isMatureContent;
        @SerializedName("isbn")
        private String isbn;
        @SerializedName("language")
        private String language;
        @SerializedName("linkShareFacebook")
        private String linkShareFacebook;
        @SerializedName("narrator")
        private String narrator;
        /**
         * The narrator lists follow the same pattern as the author lists: ids, names and URLs come
         * as separate arrays next to the single narrator string.
         */
        @SerializedName("narratorIds")
        private List<String> narratorIds;
        @SerializedName("narratorNames")
        private List<String> narratorNames;
        @SerializedName("narratorUrls")
        private List<String> narratorUrls;
        @SerializedName("paysBuyProductId")
        private String paysBuyProductId;
        @SerializedName("permissionLevel")
        private String permissionLevel;
        /**
         * Stored as a float; a missing price key leaves 0.0, which is the same value a real zero
         * price decodes to.
         */
        @SerializedName("price")
        private float price;
        @SerializedName("publishDate")
        private String publishDate;
        @SerializedName("publisher")
        private String publisher;
        @SerializedName("publisherId")
        private String publisherId;
        @SerializedName("publisherUrl")
        private String publisherUrl;
        /**
         * The rating arrives as a string, so any numeric use must parse it and handle null or bad
         * text.
         */
        @SerializedName("rating")
        private String rating;
        @SerializedName("saleDate")
        private String saleDate;
        @SerializedName("sampleFileUrl")
        private String sampleFileUrl;
        @SerializedName("size")
        private String size;
        @SerializedName("subCategory")
        private String subCategory;
        @SerializedName("subCategoryId")
        private String subCategoryId;
        @SerializedName("subCategoryUrl")
        private String subCategoryUrl;
        @SerializedName("title")
        private String title;

        /**
         * The getters follow no particular field order; each is a plain read with no fallback, so
         * null and default values pass straight through.
         */
        public String getAudioId() {
            return audioId;
        }

        public String getCurrency() {
            return currency;
        }

        public String getGooglePlayProductId() {
            return googlePlayProductId;
        }

        public String getPublisher() {
            return publisher;
        }

        public String getSubCategoryUrl() {
            return subCategoryUrl;
        }

        public String getAuthor() {
            return author;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Returns the decoded list itself rather than a copy, so a change a caller makes to it is
         * seen by every later call.
         */
        public List<String> getNarratorUrls() {
            return narratorUrls;
        }

        public String getChapter() {
            return chapter;
        }

        public String getPermissionLevel() {
            return permissionLevel;
        }

        public List<String> getNarratorNames() {
            return narratorNames;
        }

        public String getDescription() {
            return description;
        }

        public String getPaysBuyProductId() {
            return paysBuyProductId;
        }

        public String getIsbn() {
            return isbn;
        }

        public String getCategoryUrl() {
            return categoryUrl;
        }

        public String getSaleDate() {
            return saleDate;
        }

        public String getPublisherUrl() {
            return publisherUrl;
        }

        public List<String> getAuthorNames() {
            return authorNames;
        }

        public List<String> getNarratorIds() {
            return narratorIds;
        }

        public String getPublishDate() {
            return publishDate;
        }

        public String getSampleFileUrl() {
            return sampleFileUrl;
        }

        public String getPublisherId() {
            return publisherId;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getSubCategory() {
            return subCategory;
        }

        public String getNarrator() {
            return narrator;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getAppStoreOnePriceProductId() {
            return appStoreOnePriceProductId;
        }

        public String getAppStoreProductId() {
            return appStoreProductId;
        }

        public List<String> getAuthorUrls() {
            return authorUrls;
        }

        public String getFormat() {
            return format;
        }

        public String getCountry() {
            return country;
        }

        public String getSize() {
            return size;
        }

        public String getSubCategoryId() {
            return subCategoryId;
        }

        public String getCategory() {
            return category;
        }

        public List<String> getAuthorIds() {
            return authorIds;
        }

        public String getDuration() {
            return duration;
        }

        /**
         * Returns the decoded float unchanged; a float keeps only about seven significant digits,
         * so a price of 1234567.89 comes back as 1234567.875.
         */
        public float getPrice() {
            return price;
        }

        /**
         * Returns the mature-content flag as the raw string the server sent, or null if the key
         * was absent.
         */
        public String getIsMatureContent() {
            return isMatureContent;
        }

        /**
         * Reads the primitive flag, so it is false both when the server marks the item as not free
         * and when the key is missing.
         */
        public boolean getIsFree() {
            return isFree;
        }

        public String getLinkShareFacebook() {
            return linkShareFacebook;
        }

        public String getRating() {
            return rating;
        }

        public String getLanguage() {
            return language;
        }
    }
}
