/*
 * Presents a detail-screen item as ContentInfo by reading values from the wrapped DetailInfoItem
 * on each call, with the content type fixed at construction. The subtitle serves as both author
 * and issue name. A parent code exists only when the item's data payload is a BookDetailInfo with
 * at least one parent book.
 */
package melnevex.libv3.ui.v4.item.info;

import java.io.Serializable;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfo;
import melnevex.libv3.ui.v4.detail.ui.common.info.model.DetailInfoItem;

public class BookDetailInfoAdapter implements Serializable, ContentInfo {

    private DetailInfoItem detailInfo;
    private ContentType contentType;

    public BookDetailInfoAdapter(DetailInfoItem detailInfo, ContentType contentType) {
        this.detailInfo = detailInfo;
        this.contentType = contentType;
    }

    @Override
    public String getCoverUrl() {
        return detailInfo.getCoverUrl();
    }

    @Override
    public String getTitle() {
        return detailInfo.getTitle();
    }

    /**
     * Returns the subtitle, the same value getIssueName gives.
     */
    @Override
    public String getAuthor() {
        return detailInfo.getSubtitle();
    }

    @Override
    public String getIssueName() {
        return detailInfo.getSubtitle();
    }

    @Override
    public String getIssueCode() {
        return detailInfo.getCode();
    }

    @Override
    public String getHeadCode() {
        return detailInfo.getHeadCode();
    }

    /**
     * CollectionUtils.isEmpty is true for a null or empty list, so both fall through to null, as
     * does any non-BookDetailInfo payload; otherwise the first parent book's code wins, e.g.
     * parents [X, Y] yield X's code.
     */
    @Override
    public String getParentCode() {
        if ((detailInfo.getData() instanceof BookDetailInfo)) {
            BookDetailInfo bookDetailInfo = (BookDetailInfo) detailInfo.getData();
            if (!org.springframework.util.CollectionUtils.isEmpty(bookDetailInfo.getParentBooks())) {
                return bookDetailInfo.getParentBooks().get(0).getCode();
            }
        }
        return null;
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }

    @Override
    public boolean isMarker() {
        return detailInfo.isMarker();
    }
}
