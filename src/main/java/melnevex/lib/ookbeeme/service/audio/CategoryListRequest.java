/*
 * Fetches the category tree with a GET on the given URL and binds it to CategoryListResponse.
 * Failures propagate from loadDataFromNetwork unchanged.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

// rest (service) clients

/**
 * 
 * @usage Used to setup the category data
 */
public class CategoryListRequest extends MelnevexSpiceRequest {
	public CategoryListRequest(String url) {
		super(url, CategoryListResponse.class);
	}

	public CategoryListResponse fetchCategoryList() throws Exception {
		// No URI variables are supplied, so the URL must be fully built.
		return getCustomHeaderRest().getForObject(getUrl(), CategoryListResponse.class, new Object[] {});
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchCategoryList();
	}
}
