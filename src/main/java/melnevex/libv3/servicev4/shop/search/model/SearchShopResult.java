package melnevex.libv3.servicev4.shop.search.model;

import melnevex.lib.request.model.PagedResponse;

/**
 * One page of search entries.
 */
public class SearchShopResult extends PagedResponse<SearchShopInfo> {
}
