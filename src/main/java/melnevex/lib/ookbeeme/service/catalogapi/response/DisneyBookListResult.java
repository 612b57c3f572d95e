/*
 * Fixes ApiResponse's payload to DisneyBookList, so deserialization has a concrete class literal.
 */
package melnevex.lib.ookbeeme.service.catalogapi.response;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class DisneyBookListResult extends ApiResponse<DisneyBookList> {
}
