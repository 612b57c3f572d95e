/*
 * Binds ApiResponse to a ProductPriceList payload of PriceInfo2 entries.
 */
package melnevex.lib.ookbeeme.service.payment;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ProductPriceListResponse extends ApiResponse<ProductPriceList>{
}
