/*
 * Wraps one audio detail record so the shared detail screen can read it through DetailItem, like
 * the book and magazine wrappers. Most getters hand a field of the record straight back. The rest
 * give fixed answers: no overall rank, no head code, no marker flag, and no interactive video or
 * image, while interactive audio is always reported. The only value built here is the price, from
 * the price and currency fields.
 */
package melnevex.libv3.ui.v4.detail.ui.common.info2;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import melnevex.lib.download.ContentFormat;
import melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson;

public class AudioDetailItem implements DetailItem {

    private AudioDetailJson.AudioDetailInfo info;

    public AudioDetailItem(AudioDetailJson.AudioDetailInfo info) {
        this.info = info;
    }

    @Override
    public Object getRawInfo() {
        return getInfo();
    }

    /**
     * True only when the sample file URL is neither null nor empty, since TextUtils.isEmpty treats
     * both as empty.
     */
    @Override
    public boolean isSampleAvailable() {
        return !TextUtils.isEmpty(info.getSampleFileUrl());
    }

    @Override
    public boolean supportsInteractiveVideo() {
        return false;
    }

    @Override
    public boolean supportsInteractiveAudio() {
        return true;
    }

    @Override
    public boolean supportsInteractiveImage() {
        return false;
    }

    @Override
    public String getCoverUrl() {
        return info.getCoverUrl();
    }

    @Override
    public String getAuthorNames() {
        return info.getAuthor();
    }

    /**
     * Only the first of the author URLs is used; CollectionUtils.isEmpty is true for a null or
     * empty list, and then an empty string is returned instead of null.
     */
    @Override
    public String getAuthorUrl() {
        return org.springframework.util.CollectionUtils.isEmpty(info.getAuthorUrls()) ? "" : info.getAuthorUrls().get(0);
    }

    @Override
    public String getTitle() {
        return info.getTitle();
    }

    @Override
    public String getPriceText() {
        return formatPrice(info);
    }

    @Nullable
    @Override
    public String getOverallRankText() {
        return null;
    }

    @Override
    public String getFormats() {
        return ContentFormat.Audio.getDisplayName();
    }

    /**
     * The primary and secondary rank texts are the plain category and subcategory names, without
     * the "#n in" prefix that the book and magazine wrappers build.
     */
    @Override
    public String getPrimaryRankText() {
        return info.getCategory();
    }

    @Override
    public String getPrimaryCategoryUrl() {
        return info.getCategoryUrl();
    }

    @Override
    public String getSecondaryRankText() {
        return info.getSubCategory();
    }

    @Override
    public String getSecondaryCategoryUrl() {
        return info.getSubCategoryUrl();
    }

    @Override
    public String getPublisherName() {
        return info.getPublisher();
    }

    @Override
    public String getPublisherUrl() {
        return info.getPublisherUrl();
    }

    @Override
    public String getCode() {
        return info.getAudioId();
    }

    @Nullable
    @Override
    public String getHeadCode() {
        return null;
    }

    @Override
    public boolean isMarker() {
        return false;
    }

    @Override
    public boolean isFree() {
        return info.getIsFree();
    }

    @Override
    public String getCategory() {
        return info.getCategory();
    }

    @Override
    public String getReleaseDate() {
        return info.getPublishDate();
    }

    // An audiobook detail carries no series; its secondary credit is the narrator.
    @Override
    public String getSeries() {
        return "-";
    }

    @Override
    public String getSecondaryCredit() {
        return info.getNarrator();
    }

    public AudioDetailJson.AudioDetailInfo getInfo() {
        return info;
    }

    /**
     * Two decimals, a space, then the currency: a price of 4.5 with currency EUR gives "4.50 EUR".
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    private String formatPrice(AudioDetailJson.AudioDetailInfo info) {
        return String.format("%.02f", Float.valueOf(info.getPrice()))
                + " "
                + info.getCurrency();
    }
}
