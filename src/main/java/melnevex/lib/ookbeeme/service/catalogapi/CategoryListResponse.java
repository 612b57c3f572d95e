/*
 * ApiResponse wrapper holding a CategoryList payload; CategoryListRequest decodes into it.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class CategoryListResponse extends ApiResponse<CategoryList> {
	public CategoryListResponse() {
	}
}
