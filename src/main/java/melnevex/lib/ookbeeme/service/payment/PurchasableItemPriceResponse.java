/*
 * Binds ApiResponse to PurchasableItemPrices, holding both price entries.
 */
package melnevex.lib.ookbeeme.service.payment;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PurchasableItemPriceResponse extends ApiResponse<PurchasableItemPrices>{
}
