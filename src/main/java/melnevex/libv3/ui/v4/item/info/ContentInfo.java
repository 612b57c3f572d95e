package melnevex.libv3.ui.v4.item.info;

import melnevex.lib.data.type.ContentType;

/**
 * An item as the purchase flow and purchase log see it, whatever model it came from. The getters
 * after isMarker are read by some flows only; an adapter that does not give one reads as null or
 * false, except the id, content id and issue title, which read the issue code and title.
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

    /** The item's code as the purchase log records it: its issue code. */
    default String getId() {
        return getIssueCode();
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

    /** The title that the purchase confirmation names: the item's title. */
    default String getIssueTitle() {
        return getTitle();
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
