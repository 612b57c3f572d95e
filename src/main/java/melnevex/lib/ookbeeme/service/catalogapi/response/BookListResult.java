/*
 * Fixes ApiResponse's payload to BookList, so deserialization has a concrete class literal.
 */
package melnevex.lib.ookbeeme.service.catalogapi.response;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class BookListResult extends ApiResponse<BookList> {
}
