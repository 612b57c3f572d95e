package melnevex.libv3.ui.v4.detail.ui.common.info.model;

/**
 * What a detail page's info section shows of its item: codes, title, author, prices, links and
 * badges, and the facts listed under it. The page's item models and the info wrappers each give
 * what they have; the rest read as null, 0 or false.
 */
public interface DetailInfo {

    default String getIsbn() {
        return null;
    }

    default int getPageCount() {
        return 0;
    }

    default String getSize() {
        return null;
    }

    default String getInteractiveSize() {
        return null;
    }

    default String getLanguage() {
        return null;
    }

    default String getCountry() {
        return null;
    }

    default String getSaleDate() {
        return null;
    }

    default String getSummary() {
        return null;
    }

    default String getCode() {
        return null;
    }

    default String getHeadCode() {
        return null;
    }

    default String getTitle() {
        return null;
    }

    default String getAuthor() {
        return null;
    }

    default String getPublisher() {
        return null;
    }

    default String getSecondaryCredit() {
        return null;
    }

    default String getCoverPrice() {
        return null;
    }

    default String getReleaseDate() {
        return null;
    }

    default String getCategory() {
        return null;
    }

    default String getSeries() {
        return null;
    }

    default String getCoverUrl() {
        return null;
    }

    default String getCategoryLink() {
        return null;
    }

    default String getPublisherLink() {
        return null;
    }

    default String getSeriesLink() {
        return null;
    }

    default String getAuthorLink() {
        return null;
    }

    default Object getRawDetail() {
        return null;
    }

    default Object getSampleInfo() {
        return null;
    }

    default boolean isFree() {
        return false;
    }

    default boolean isSampleAvailable() {
        return false;
    }

    default boolean hasBadgeOne() {
        return false;
    }

    default boolean hasBadgeTwo() {
        return false;
    }

    default boolean hasBadgeThree() {
        return false;
    }
}
