/*
 * Response type for the flags call, wrapping a GlobalTesterInfo.
 */
package melnevex.lib.ookbeeme.service.account;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class GlobalTesterRequest extends ApiResponse<GlobalTesterInfo> {
}
