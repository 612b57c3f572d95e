package melnevex.libv3.servicev4.shop.detail.magazine.model;

import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailPublisher;

/**
 * A magazine's publisher on its detail page; the same fields as a book's publisher.
 */
public class MagazineDetailPublisher extends BookDetailPublisher {
}
