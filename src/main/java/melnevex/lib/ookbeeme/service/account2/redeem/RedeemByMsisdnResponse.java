package melnevex.lib.ookbeeme.service.account2.redeem;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.redemption.RedeemData;

/**
 * Response model class for use with redeem by msisdn.
 *
 */
public class RedeemByMsisdnResponse extends ApiResponse<RedeemData> {
}
