package melnevex.libv3.ui.v4.item.info;

import melnevex.lib.data.type.ContentType;

/**
 * An item as the purchase flow and purchase log see it, whatever model it came from. The getters
 * after isMarker are read by some flows only; an adapter that does not give one reads as null or
 * false.
 */
public interface ContentInfo extends java.io.Serializable {

    String getCoverUrl();

    String getTitle();

    String getAuthor();

    String getIssueName();

    String getIssueCode();

    String getHeadCode();

    String getParentCode();

    ContentType getContentType();

    boolean isMarker();

    default String getId() {
        return null;
    }

    /** The item's code as the purchase flow checks, buys and opens it: its issue code, under the flow's name. */
    default String getContentId() {
        return getIssueCode();
    }

    default String getImageUrl() {
        return null;
    }

    default String getDescription() {
        return null;
    }

    default String getPeriodicalDescription() {
        return null;
    }

    default String getIssueTitle() {
        return null;
    }

    default String getCategory() {
        return null;
    }

    default String getPublisher() {
        return null;
    }

    default String getSubtitle() {
        return null;
    }

    default String getPriceIssueCode() {
        return null;
    }

    default String getMagazineCode() {
        return null;
    }

    default boolean isBundle() {
        return false;
    }
}
