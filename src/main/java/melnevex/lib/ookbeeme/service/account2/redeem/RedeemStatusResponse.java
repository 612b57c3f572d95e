package melnevex.lib.ookbeeme.service.account2.redeem;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Response object. Returns RedeemStatus.
 *
 */
public class RedeemStatusResponse extends ApiResponse<RedeemStatus> {
}
