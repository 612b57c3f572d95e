/*
 * Fetches the catalog: loadDataFromNetwork delegates to fetchCatalog, which GETs the configured
 * URL through the custom-header REST client and maps the body to CatalogItemResponse.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class CatalogItemLoader extends MelnevexSpiceRequest
{
	@Override
	public Object loadDataFromNetwork() throws Exception
	{
		return fetchCatalog();
	}

	public CatalogItemLoader(String urlPath)
	{
		super(urlPath, CatalogItemResponse.class);
	}

	public CatalogItemResponse fetchCatalog() throws Exception
	{
		return getCustomHeaderRest().getForObject(getUrl(), CatalogItemResponse.class);
	}

}
