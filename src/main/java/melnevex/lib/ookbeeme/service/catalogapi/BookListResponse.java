/*
 * ApiResponse wrapper carrying a BookItemList payload; its constructor is empty.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class BookListResponse extends ApiResponse<BookItemList> {
	public BookListResponse() {
	}
}
