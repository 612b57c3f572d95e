package melnevex.libv3.ui.v4.detail.ui.common.info2;

/**
 * The item a detail page shows, whatever its content type.
 */
public interface DetailItem {

    Object getRawInfo();

    boolean isSampleAvailable();

    boolean supportsInteractiveVideo();

    boolean supportsInteractiveAudio();

    boolean supportsInteractiveImage();

    String getCoverUrl();

    String getAuthorNames();

    String getAuthorUrl();

    String getTitle();

    String getPriceText();

    String getOverallRankText();

    String getFormats();

    String getPrimaryRankText();

    String getPrimaryCategoryUrl();

    String getSecondaryRankText();

    String getSecondaryCategoryUrl();

    String getPublisherName();

    String getPublisherUrl();

    String getCode();

    String getHeadCode();

    boolean isMarker();

    boolean isFree();
}
