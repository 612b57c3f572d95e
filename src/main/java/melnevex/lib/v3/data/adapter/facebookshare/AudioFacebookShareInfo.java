/*
 * Adapts an audio banner to the Facebook share contract by reading each share field from the
 * wrapped BannerInfo on every call, so later changes to the banner show up in the share.
 */
package melnevex.lib.v3.data.adapter.facebookshare;

import melnevex.lib.ookbeeme.service.audio.BannerInfo;

public class AudioFacebookShareInfo implements FacebookShareInfo {

    private BannerInfo info;

    public AudioFacebookShareInfo(final BannerInfo i) {
        info = i;
    }

    @Override
    public String getName(){
        return info.getTitle();
    }

    @Override
    public String getDescription(){
        return info.getDescription();
    }

    @Override
    public String getShareLink(){
        return info.getLinkUrl();
    }

    @Override
    public String getPictureURL(){
        return info.getImageUrl();
    }

    @Override
    public String getCaption(){
        // The banner has no caption field, so the caption is always null, and callers building the
        // share must allow for that.
        return null;
    }

    @Override
    public boolean isSharePromotionBook() {
        return true;
    }
}
