package melnevex.libv3.servicev4.shop.topchart;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * The payment menu of one top chart category: its entries are the "widgets" of the data.
 */
public class TopchartPaymentMenuRequestResult extends ApiResponse<TopchartPaymentMenuData> {
}
