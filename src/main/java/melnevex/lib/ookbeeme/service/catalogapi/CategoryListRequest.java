/*
 * Requests the category list from the given URL with the custom-header client and decodes it as
 * CategoryListResponse; the constructor passes a null auth token to AuthorizedService.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class CategoryListRequest extends AuthorizedService {
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetch();
	}

	public CategoryListRequest(String url) {
		super(CategoryListResponse.class, url, null);
	}

	public CategoryListResponse fetch() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), CategoryListResponse.class);
	}
}
