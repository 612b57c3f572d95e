package melnevex.libv3.ui.v4.detail.ui.common.info.model;

/**
 * The facts that a book or magazine detail page lists under its info section.
 */
public interface DetailInfo {

    String getIsbn();

    int getPageCount();

    String getSize();

    String getInteractiveSize();

    String getLanguage();

    String getCountry();

    String getSaleDate();

    String getSummary();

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
