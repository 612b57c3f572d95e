/*
 * Fixes the ApiResponse payload to FacebookRedeemData for use as a concrete response class.
 */
package melnevex.lib.ookbeeme.service.redemption;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class FacebookRedeemResponse extends ApiResponse<FacebookRedeemData> {}
