package melnevex.libv3.ui.v4.detail.ui.common.info.model;

/**
 * The item of a detail screen as the purchase flow reads it: codes, cover, title and subtitle, and
 * the model it was built from.
 */
public interface DetailInfoItem {

    String getCode();

    String getHeadCode();

    String getCoverUrl();

    String getTitle();

    String getSubtitle();

    boolean isMarker();

    Object getData();
}
