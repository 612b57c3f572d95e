/*
 * ApiResponse envelope whose payload is a PurchaseOptionsInfo.
 */
package melnevex.libv3.servicev4.purchase.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PurchaseOptionsCore
        extends ApiResponse<PurchaseOptionsInfo> {
    public PurchaseOptionsCore() {
    }
}
