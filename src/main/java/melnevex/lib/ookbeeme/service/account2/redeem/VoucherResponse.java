package melnevex.lib.ookbeeme.service.account2.redeem;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Response model class wrapping a Voucher.
 *
 */
public class VoucherResponse extends ApiResponse<Voucher> {

}
