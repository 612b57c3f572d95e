/*
 * Adapts a BookInfo to the ItemSummary interface, with the issue name as the title and the cover
 * URL as the image, and still exposes the wrapped BookInfo.
 */
package melnevex.libv3.service.item;

import melnevex.libv3.service.shop.BookInfo;

public class BookItemSummary implements ItemSummary {
    private BookInfo bookInfo;

    public BookItemSummary(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    @Override
    public String getTitle() {
        return this.bookInfo.getIssueName();
    }

    @Override
    public String getImageUrl() {
        return this.bookInfo.getCoverUrl();
    }

    public BookInfo getBookInfo() {
        return this.bookInfo;
    }
}
