/*
 * Extends IssueItem with a content type and two boolean flags, only one of which has a setter.
 */
package melnevex.lib.ui.c.items;

import melnevex.lib.data.type.ContentType;

public interface DetailIssueItem extends IssueItem {
    ContentType getContentType();

    boolean isFromActionPoint();

    boolean isViewFromDetailPage();

    void setIsFromActionPoint(boolean isFromActionPoint);
}
