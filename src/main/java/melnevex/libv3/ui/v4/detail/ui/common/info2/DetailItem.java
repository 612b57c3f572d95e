package melnevex.libv3.ui.v4.detail.ui.common.info2;

import melnevex.libv3.ui.v4.detail.ui.common.info.model.DetailInfo;

/**
 * The item a detail page shows, whatever its content type; the info section reads it as a
 * DetailInfo, under the names below.
 */
public interface DetailItem extends DetailInfo {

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

    @Override
    default Object getRawDetail() {
        return getRawInfo();
    }

    @Override
    default String getAuthor() {
        return getAuthorNames();
    }

    @Override
    default String getAuthorLink() {
        return getAuthorUrl();
    }

    @Override
    default String getPublisher() {
        return getPublisherName();
    }

    @Override
    default String getPublisherLink() {
        return getPublisherUrl();
    }

    @Override
    default String getCategoryLink() {
        return getPrimaryCategoryUrl();
    }

    @Override
    default String getCoverPrice() {
        return getPriceText();
    }
}
