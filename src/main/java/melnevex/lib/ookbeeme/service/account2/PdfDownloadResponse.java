/*
 * Holds the result of a PDF download lookup, whose data is a ComicDetail.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PdfDownloadResponse extends ApiResponse<ComicDetail> {

}
