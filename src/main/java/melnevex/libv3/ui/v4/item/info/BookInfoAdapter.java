/*
 * Adapts a shop BookInfo to ContentInfo, forwarding each value and keeping the content type given
 * to the constructor. The type changes only the author lookup, where periodicals show their
 * publisher.
 */
package melnevex.libv3.ui.v4.item.info;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.ui.v4.item.purchase.PurchaseItem;

public class BookInfoAdapter implements ContentInfo {
    private BookInfo bookInfo;
    private PurchaseItem purchaseItem;
    private ContentType contentType;

    public BookInfoAdapter(BookInfo bookInfo, ContentType contentType) {
        this.bookInfo = bookInfo;
        this.contentType = contentType;
    }

    @Override
    public String getCoverUrl() {
        return bookInfo.getCoverUrl();
    }

    @Override
    public String getTitle() {
        return bookInfo.getTitle();
    }

    /**
     * For MAGAZINE and NEWSPAPER the publisher fills the author slot; every other type, including
     * a null contentType, falls through to getAuthor().
     */
    @Override
    public String getAuthor() {
        if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER) {
            return bookInfo.getPublisher();
        }
        return bookInfo.getAuthor();
    }

    @Override
    public String getIssueName() {
        return bookInfo.getIssueName();
    }

    @Override
    public String getIssueCode() {
        return bookInfo.getIssueCode();
    }

    @Override
    public String getHeadCode() {
        return bookInfo.getHeadCode();
    }

    @Override
    public String getParentCode() {
        return bookInfo.getParentCode();
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }

    @Override
    public boolean isMarker() {
        return bookInfo.isMarker();
    }
}
