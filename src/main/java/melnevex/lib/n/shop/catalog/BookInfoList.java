/*
 * Response wrapper whose payload is a BookInfo2, returned by BookInfoListRequest.
 */
package melnevex.lib.n.shop.catalog;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class BookInfoList extends ApiResponse<BookInfo2> {

}
