package melnevex.libv3.servicev4.shop.detail.book.model;

import melnevex.lib.request.model.PurchaseFlow;

/**
 * Binds PurchaseFlow to the book payload so the response is read with a concrete type.
 */
public class BookDetailInfoResult extends PurchaseFlow<BookDetailInfo> {
}
