/*
 * Adapts an account ShareInfo to the Facebook share contract, reading each field from the wrapped
 * object on every call. The detail becomes the description, the subtitle the caption and the cover
 * URL the picture.
 */
package melnevex.lib.v3.data.adapter.facebookshare;

import melnevex.lib.ookbeeme.service.account2.ShareInfo;

public class PromotionFacebookShareInfo implements FacebookShareInfo {

    private ShareInfo info;

    public PromotionFacebookShareInfo(final ShareInfo i) {
        info = i;
    }

    @Override
    public String getName(){
        return info.getTitle();
    }

    @Override
    public String getDescription(){
        return info.getDetail();
    }

    @Override
    public String getCaption(){
        return info.getSubTitle();
    }

    @Override
    public String getShareLink(){
        return info.getShareLink();
    }

    @Override
    public String getPictureURL(){
        return info.getCoverUrl();
    }

    @Override
    public boolean isSharePromotionBook() {
        return true;
    }
}
