/*
 * Response wrapper holding a BookInfo2, the result type of BookInfoRequest.
 */
package melnevex.lib.n.shop.catalog;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class BookInfoListResponse extends ApiResponse<BookInfo2> {
}
