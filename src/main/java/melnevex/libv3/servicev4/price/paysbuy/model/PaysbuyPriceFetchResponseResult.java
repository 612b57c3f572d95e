/*
 * Typed API response whose data holds the price entries that the fetcher iterates.
 */
package melnevex.libv3.servicev4.price.paysbuy.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PaysbuyPriceFetchResponseResult extends ApiResponse<PaysbuyPriceFetchResponseListInfo> {
}
