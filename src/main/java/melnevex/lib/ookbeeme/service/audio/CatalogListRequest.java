/*
 * Fetches the catalog list with a GET on the constructor's URL and binds it to
 * CatalogListResponse. loadDataFromNetwork delegates to fetchCatalogList, so any exception reaches
 * the caller.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

// rest (service) clients

/**
 * 
 * @usage Used to setup the catalog data
 */
public class CatalogListRequest extends MelnevexSpiceRequest {
	public CatalogListRequest(String url) {
		super(url, CatalogListResponse.class);
	}

	public CatalogListResponse fetchCatalogList() throws Exception {
		// An empty array of URI variables means the URL must already be complete.
		return getCustomHeaderRest().getForObject(getUrl(), CatalogListResponse.class, new Object[] {});
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchCatalogList();
	}
}
