package melnevex.libv3.service.shop.payment;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * The iPay88 server's answer to a payment request: success and the payment page's address, under
 * "data".
 */
public class iPayPaymentCore extends ApiResponse<iPayPaymentInfo> {
}
