/*
 * Concrete ApiResponse class whose data payload is deserialized as BookViewerInfo.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PageMappingService extends ApiResponse<BookViewerInfo> {

}
