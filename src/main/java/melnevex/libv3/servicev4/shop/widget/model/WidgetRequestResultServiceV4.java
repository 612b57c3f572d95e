package melnevex.libv3.servicev4.shop.widget.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * A widget page of the v4 shop: its title and the widgets under "data".
 */
public class WidgetRequestResultServiceV4 extends ApiResponse<WidgetInfoListServiceV4> {
}
