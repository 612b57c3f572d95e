package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * {@link ApiResponse} for {@link List< ItemHolder >}.
 */
public class ItemListResponse2 extends ApiResponse<ItemHolder> {




}
