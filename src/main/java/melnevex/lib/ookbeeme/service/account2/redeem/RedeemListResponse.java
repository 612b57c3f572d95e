package melnevex.lib.ookbeeme.service.account2.redeem;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Response model class for use with the redeem list.
 *
 */
public class RedeemListResponse extends ApiResponse<RedeemListItem> {

}
