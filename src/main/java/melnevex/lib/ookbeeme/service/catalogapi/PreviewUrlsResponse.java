/*
 * Response envelope whose payload is a FileInfoList of preview files.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.account2.FileInfoList;

public class PreviewUrlsResponse extends ApiResponse<FileInfoList> {

}
