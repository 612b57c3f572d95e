/*
 * Adapts an AudioDetailJson.AudioDetailInfo to DetailInfo for the audio detail screen. Every
 * getter except getSaleDate passes the JSON value through unchanged, and getSaleDate reformats it.
 */
package melnevex.libv3.ui.v4.detail.ui.audio.info.model;

import android.text.TextUtils;

import com.appconfig.AppConfig;

import melnevex.lib.v3.utils.DateUtils;
import melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson;

public class AudioDetailInfoWrapper implements DetailInfo {

    private AudioDetailJson.AudioDetailInfo audioDetail;

    /**
     * audioDetail must not be null, since every getter dereferences it.
     */
    public AudioDetailInfoWrapper(AudioDetailJson.AudioDetailInfo audioDetail) {
        this.audioDetail = audioDetail;
    }

    @Override
    public String getIsbn() {
        return audioDetail.getIsbn();
    }

    @Override
    public String getChapter() {
        return audioDetail.getChapter();
    }

    @Override
    public String getSize() {
        return audioDetail.getSize();
    }

    @Override
    public String getSaleDate() {

        // TextUtils.isEmpty treats null and "" alike, so either yields "" without calling the
        // converter. Otherwise the date is parsed with AppConfig.DATE_FORMAT_PATTERN and rewritten
        // in the "MMMM d , yyyy" pattern.
        if (!TextUtils.isEmpty(audioDetail.getSaleDate())) {
            return DateUtils.convertDateStringToDateString(audioDetail.getSaleDate(), AppConfig.DATE_FORMAT_PATTERN, "MMMM d , yyyy");
        } else {
            return "";
        }
    }

    @Override
    public String getLanguage() {
        return audioDetail.getLanguage();
    }

    @Override
    public String getCountry() {
        return audioDetail.getCountry();
    }

    @Override
    public String getDuration() {
        return audioDetail.getDuration();
    }

    @Override
    public String getDescription() {
        return audioDetail.getDescription();
    }
}
