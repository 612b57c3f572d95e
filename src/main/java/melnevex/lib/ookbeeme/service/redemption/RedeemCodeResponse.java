/*
 * Fixes the ApiResponse payload to StatusResponse for code redemption calls.
 */
package melnevex.lib.ookbeeme.service.redemption;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.StatusResponse;

public class RedeemCodeResponse extends ApiResponse<StatusResponse> {}
