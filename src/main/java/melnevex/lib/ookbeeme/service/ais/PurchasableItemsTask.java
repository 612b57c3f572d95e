/*
 * Fetches the items purchasable by direct charging with a GET to OtpApi's fixed purchasable-items
 * URL and parses a PurchasableItemsResponse; loadDataFromNetwork delegates to fetch.
 */
package melnevex.lib.ookbeeme.service.ais;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class PurchasableItemsTask extends MelnevexSpiceRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public PurchasableItemsTask(String url) {
        super(url, PurchasableItemsResponse.class);
    }

    public PurchasableItemsResponse fetch() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), PurchasableItemsResponse.class );
    }
}
