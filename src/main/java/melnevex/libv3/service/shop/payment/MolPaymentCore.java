package melnevex.libv3.service.shop.payment;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * The wallet payment server's answer to a payment request: success and the payment page's address,
 * under "data".
 */
public class MolPaymentCore extends ApiResponse<PaymentResultInfo> {
}
