/*
 * ApiResponse wrapper whose payload is an ItemList of CatalogItem2 entries.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ItemListResponse extends ApiResponse<ItemList> {
	public ItemListResponse() {
	}
}
