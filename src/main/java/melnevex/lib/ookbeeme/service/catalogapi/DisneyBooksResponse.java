package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * {@link ApiResponse} for List< DisneyBookCatalog >.
 */
public class DisneyBooksResponse extends ApiResponse<DisneyBookCatalog> {
}
