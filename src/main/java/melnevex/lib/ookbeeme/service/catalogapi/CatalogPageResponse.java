/*
 * Response wrapper whose payload type is CatalogList.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.CatalogList;

public class CatalogPageResponse extends ApiResponse<CatalogList> {
}
