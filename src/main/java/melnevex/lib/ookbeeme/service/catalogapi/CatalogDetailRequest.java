/*
 * Requests the given URL with the custom-header client and decodes the body as BookListResult, the
 * same type handed to super; loadDataFromNetwork delegates to fetch.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.ookbeeme.service.catalogapi.response.BookListResult;

public class CatalogDetailRequest extends MelnevexSpiceRequest {
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetch();
	}

	public CatalogDetailRequest(String url) {
		super(url, BookListResult.class);
	}

	public BookListResult fetch() throws Exception {
	    return getCustomHeaderRest().getForObject(getUrl(), BookListResult.class);
	}
}
