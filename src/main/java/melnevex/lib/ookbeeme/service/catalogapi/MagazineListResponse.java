/*
 * ApiResponse wrapper whose payload is a single CatalogItem, not a MagazineList.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class MagazineListResponse extends ApiResponse<CatalogItem> {
}
