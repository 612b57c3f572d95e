package melnevex.libv3.servicev4.shop.topchart;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * The top chart's category menu: its entries are the "widgets" of the data.
 */
public class TopchartCategoriesMenuRequestResult extends ApiResponse<TopchartCategoriesMenuData> {
}
