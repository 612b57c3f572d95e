/*
 * Fetches one product: fetchDetail GETs the base URL with detailPath appended as-is with no
 * separator added, e.g. base "a/" and path "42" give "a/42", and maps the body to
 * ProductDetailResponse.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class ProductDetailLoader extends MelnevexSpiceRequest
{
	private String detailPath;

	@Override
	public Object loadDataFromNetwork() throws Exception
	{
		return fetchDetail();
	}

	public ProductDetailLoader(String url, String detailPath)
	{
		super(url, ProductDetailResponse.class);
		this.detailPath = detailPath;
	}

	public ProductDetailResponse fetchDetail() throws Exception
	{
		return getCustomHeaderRest().getForObject(getUrl() + detailPath, ProductDetailResponse.class);
	}

}
