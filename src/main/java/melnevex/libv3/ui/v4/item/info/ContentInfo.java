package melnevex.libv3.ui.v4.item.info;

import melnevex.lib.data.type.ContentType;

/**
 * An item as the purchase flow and purchase log see it, whatever model it came from.
 */
public interface ContentInfo {

    String getCoverUrl();

    String getTitle();

    String getAuthor();

    String getIssueName();

    String getIssueCode();

    String getHeadCode();

    String getParentCode();

    ContentType getContentType();

    boolean isMarker();
}
