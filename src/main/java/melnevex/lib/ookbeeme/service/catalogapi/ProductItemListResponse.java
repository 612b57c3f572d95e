/*
 * ApiResponse wrapper whose payload is a ProductItemList of MatureContentOption entries.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ProductItemListResponse extends ApiResponse<ProductItemList> {
}
