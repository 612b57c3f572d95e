/*
 * ApiResponse envelope whose payload is a PurchaseSubscriptionOptionsInfo.
 */
package melnevex.libv3.servicev4.purchase.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PurchaseSubscriptionOptionsCore extends ApiResponse<PurchaseSubscriptionOptionsInfo> {
}
