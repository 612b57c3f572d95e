/*
 * Types ApiResponse with SearchShopInfo as its payload, and adds no members.
 */
package melnevex.libv3.servicev4.shop.search.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class SearchShopResult extends ApiResponse<SearchShopInfo> {
}
