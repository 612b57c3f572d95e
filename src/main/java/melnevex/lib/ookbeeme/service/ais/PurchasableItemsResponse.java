/*
 * Response envelope whose result is the ProductPriceList of items purchasable by direct charging.
 */
package melnevex.lib.ookbeeme.service.ais;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.payment.ProductPriceList;

public class PurchasableItemsResponse extends ApiResponse<ProductPriceList> {
}
