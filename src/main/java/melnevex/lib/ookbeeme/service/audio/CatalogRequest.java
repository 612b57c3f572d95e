/*
 * Fetches catalog detail with a GET on the given URL. The body is bound to AudioCustomerResponse,
 * the same class passed to the base constructor, and loadDataFromNetwork returns it.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

// rest (service) clients

/**
 * 
 * @usage Used to request the catalog detail data
 */
public class CatalogRequest extends MelnevexSpiceRequest {
	public CatalogRequest(String url) {
		super(url, AudioCustomerResponse.class);
	}

	public AudioCustomerResponse fetchCatalogDetail() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), AudioCustomerResponse.class, new Object[] {});
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchCatalogDetail();
	}
}
