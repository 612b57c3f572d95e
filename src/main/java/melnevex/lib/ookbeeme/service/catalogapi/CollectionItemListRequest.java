/*
 * Requests the given URL with the custom-header client and decodes the body as
 * CollectionItemListResponse, the class also given to super; loadDataFromNetwork just calls fetch.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class CollectionItemListRequest extends MelnevexSpiceRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public CollectionItemListRequest(String url) {
        super(url, CollectionItemListResponse.class);
    }

    public CollectionItemListResponse fetch() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), CollectionItemListResponse.class);
    }
}
