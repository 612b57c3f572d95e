/*
 * Fixes the ApiResponse payload to RedemptionStatus for status requests.
 */
package melnevex.lib.ookbeeme.service.redemption;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class RedemptionStatusResponse extends ApiResponse<RedemptionStatus> {}
