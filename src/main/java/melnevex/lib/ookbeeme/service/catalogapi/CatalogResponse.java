package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.CatalogList;

/**
* {@link ApiResponse} for {@link CatalogList}.
*/
public class CatalogResponse extends ApiResponse<CatalogList> {
}
