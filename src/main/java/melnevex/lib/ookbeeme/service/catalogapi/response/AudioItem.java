/*
 * Holds one audio entry read from a catalog JSON response and converts it to a CatalogItem. The
 * @JsonProperty keys map JSON fields onto the private fields, and the getters expose them.
 * toContentItem copies those values across, deriving the item code from audioId and, when the feed
 * gives no link, building the link from audioId as well.
 */
package melnevex.lib.ookbeeme.service.catalogapi.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.catalogapi.CatalogItem;
import melnevex.lib.v3.config.MelnevexConfig;

public class AudioItem {

    @JsonProperty("code")
    private String code;
    /**
     * audioId is an int, so an absent key leaves 0 and the derived item code becomes "0".
     */
    @JsonProperty("audioId")
    private int audioId;
    @JsonProperty("title")
    private String title;
    @JsonProperty("subtitle")
    private String subtitle;
    @JsonProperty("isMatureContent")
    private boolean matureContent;
    @JsonProperty("coverImageUrl")
    private String coverImageUrl;
    @JsonProperty("permissionLevel")
    private int permissionLevel;
    @JsonProperty("rating")
    private int rating;
    @JsonProperty("linkUrl")
    private String linkUrl;
    @JsonProperty("audioSampleUrl")
    private String audioSampleUrl;

    public String getCode() {
        return code;
    }

    public int getAudioId() {
        return audioId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isMatureContent() {
        return matureContent;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public int getRating() {
        return rating;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getAudioSampleUrl() { return audioSampleUrl; }

    /**
     * Builds a new CatalogItem on each call. The item code is the decimal text of audioId, not the
     * JSON code field: audioId 42 gives code "42", and with no linkUrl the generated link ends in
     * "://au/42". Because "" + int is never null, the code is never null.
     */
    public CatalogItem toContentItem() {
        CatalogItem item = new CatalogItem();
        item.setAudioIdValue(getAudioId());
        item.setTitle(getTitle());
        item.setSubtitle(getSubtitle());
        item.setPermissionLevel(getPermissionLevel());
        item.setCode("" + getAudioId());
        item.setImageUrl(getCoverImageUrl());
        item.setMatureContent(isMatureContent());
        item.setRating(getRating());

        // A link is generated only when the feed gives none. When linkUrl is present, it is copied
        // to the item.
        if (getLinkUrl() == null || getLinkUrl().isEmpty()) {
            // generate linkUrl
            item.setLinkUrl(MelnevexConfig.getInstance().getAppScheme() + "://au/" + getAudioId());
        } else {
            item.setLinkUrl(getLinkUrl());
        }

        item.setAvailableUntil(getSubtitle());
        item.setAvailableFrom(getSubtitle());
        item.setPromoText(getCoverImageUrl());
        item.setAudioSampleUrl(getAudioSampleUrl());

        return item;
    }
}
