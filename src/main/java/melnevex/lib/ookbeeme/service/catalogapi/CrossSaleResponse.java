package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * {@link ApiResponse} for {@link CrossSaleInfo}.
 */
public class CrossSaleResponse extends ApiResponse<CrossSaleInfo> {
}
