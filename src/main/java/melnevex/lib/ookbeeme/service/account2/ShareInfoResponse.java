/*
 * Binds ApiResponse's payload type to ShareInfo for share-info replies.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ShareInfoResponse extends ApiResponse<ShareInfo> {
}
