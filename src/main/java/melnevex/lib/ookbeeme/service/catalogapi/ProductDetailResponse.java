/*
 * Response envelope whose payload type is ProductDetail, as ProductDetailLoader requests.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ProductDetailResponse extends ApiResponse<ProductDetail>
{
}
