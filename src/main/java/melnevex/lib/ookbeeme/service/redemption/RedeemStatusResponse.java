/*
 * Fixes the ApiResponse payload to RedeemStatusData for status lookups.
 */
package melnevex.lib.ookbeeme.service.redemption;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class RedeemStatusResponse extends ApiResponse<RedeemStatusData> {}
