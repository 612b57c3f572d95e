package melnevex.libv3.servicev4.shop.search;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.servicev4.shop.search.model.SearchShopResult;

/**
 * Shop search, sent with a version 2 token so results can depend on the user.
 */
public class SearchShopRequest extends BaseMelnevexRequest<SearchShopResult> {

    public SearchShopRequest(String url, String tag, String token) {
        super(url, SearchShopResult.class, tag);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public SearchShopResult loadDataFromNetwork() throws Exception {
        // The paged result type carries the list of search entries. The URL is passed as a URI,
        // since its keyword is already encoded.
        return getCustomHeaderRest().getForObject(java.net.URI.create(getUrl()), SearchShopResult.class);
    }

}
