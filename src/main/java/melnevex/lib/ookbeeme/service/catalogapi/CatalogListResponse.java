package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * {@link ApiResponse} for {@link List< Catalog >}.
 */
public class CatalogListResponse extends ApiResponse<Catalog> {
}
