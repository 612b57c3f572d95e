/*
 * Typed ApiResponse wrapper whose payload is a single DownloadInfo.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class DownloadInfoResponse extends ApiResponse<DownloadInfo> {

}
