package melnevex.lib.v3.data.adapter.facebookshare;

/** What a share to Facebook posts: the item's name, text, caption, link and picture. */
public interface FacebookShareInfo {

    String getName();

    String getDescription();

    String getCaption();

    String getShareLink();

    String getPictureURL();

    boolean isSharePromotionBook();
}
