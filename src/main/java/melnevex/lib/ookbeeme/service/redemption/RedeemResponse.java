/*
 * Fixes the ApiResponse payload to RedeemData for plain redemption calls.
 */
package melnevex.lib.ookbeeme.service.redemption;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class RedeemResponse extends ApiResponse<RedeemData> {}
