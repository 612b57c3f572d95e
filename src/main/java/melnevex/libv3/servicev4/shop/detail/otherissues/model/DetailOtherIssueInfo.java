/*
 * Holds one related item that Jackson reads from JSON: display text, links, image, codes and a
 * mature-content flag. From whichever id field the payload filled, it works out one code that
 * identifies the item.
 */
package melnevex.libv3.servicev4.shop.detail.otherissues.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DetailOtherIssueInfo {
    @JsonProperty("bookCode")
    private String bookCode;
    @JsonProperty("title")
    private String title;
    @JsonProperty("description")
    private String description;
    @JsonProperty("linkUrl")
    private String linkUrl;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("headCode")
    private String headCode;
    @JsonProperty("isMatureContent")
    private boolean isMatureContent;
    // -404 marks an item without an audio id
    @JsonProperty("id")
    private int audioId =-404;

    @JsonProperty("issueCode")
    private String issueCode;

    public String getBookCode() {
        return bookCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    private int getAudioId() {
        return audioId;
    }

    /**
     * Returns the first usable key in this order: audioId when it is not -404, then a non-empty
     * bookCode, then a non-empty issueCode, and otherwise an empty string. For
     * {"id":7,"bookCode":"B1"} it returns "7". With no id, a null or "" bookCode and issueCode
     * "I9", it returns "I9".
     */
    public String getCode() {
        if (audioId != -404) {
            return String.valueOf(audioId);
        } else if (!TextUtils.isEmpty(bookCode)){
            return bookCode;
        } else if (!TextUtils.isEmpty(issueCode)) {
            return issueCode;
        } else return "";
    }

    public String getHeadCode() {
        return headCode;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }
}
