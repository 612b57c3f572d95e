/*
 * Adapts a BookDetailInfo to the DetailInfoItem interface. Code, head code, cover, name and
 * summary are read straight from the wrapped object, and the page link is built from the code.
 */
package melnevex.libv3.ui.v4.detail.ui.common.detailinfo;

import android.content.Context;

import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfo;

public class BookInfoItem implements DetailInfoItem {
    private BookDetailInfo detailInfo;

    public BookInfoItem(BookDetailInfo detailInfo) {
        this.detailInfo = detailInfo;
    }

    @Override
    public String getCode() {
        return detailInfo.getCode();
    }

    @Override
    public String getHeadCode() {
        return detailInfo.getHeadCode();
    }

    @Override
    public String getUrl() {
        // The link is a fixed shop info-page address with the book code appended as the pid value,
        // so getCode and this link always name the same book.
        return "http://www.readshelf.example/info.aspx?pid=" + detailInfo.getCode();
    }

    @Override
    public String getCoverImageUrl() {
        return detailInfo.getCoverImageUrl();
    }

    @Override
    public String getName() {
        return detailInfo.getName();
    }

    @Override
    public String getMessage(Context context) {
        return detailInfo.getSummary();
    }
}
