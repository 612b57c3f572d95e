/*
 * Concrete ApiResponse class whose data payload is an UploadInfo, returned by
 * AuthorizedUploadInfoService.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class UploadInfoService extends ApiResponse<UploadInfo> {

}
