package melnevex.libv3.servicev4.shop.detail.book.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Binds ApiResponse to the book payload so the response is read with a concrete type.
 */
public class BookDetailInfoResult extends ApiResponse<BookDetailInfo> {
}
