package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

/**
 * Requests the given URL with the custom-header client and decodes the body as ItemListResponse2,
 * matching the class given to super; loadDataFromNetwork calls fetch.
 */
public class CatalogInfoRequest extends MelnevexSpiceRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public CatalogInfoRequest(String url) {
        super(url, ItemListResponse2.class);
    }

    public ItemListResponse2 fetch() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), ItemListResponse2.class);
    }
}
