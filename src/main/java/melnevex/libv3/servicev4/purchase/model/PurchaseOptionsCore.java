package melnevex.libv3.servicev4.purchase.model;

import melnevex.lib.request.core.PurchaseFlow;

/**
 * Ties the generic purchase flow to the single-option response shape.
 */
public class PurchaseOptionsCore
        extends PurchaseFlow<PurchaseOptionsInfo> {
    public PurchaseOptionsCore() {
    }
}
