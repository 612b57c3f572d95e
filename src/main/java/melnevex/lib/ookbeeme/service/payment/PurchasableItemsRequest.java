/*
 * Lists purchasable items: when run, loadDataFromNetwork calls fetchPurchasableItems, which GETs
 * getUrl() through getCustomHeaderRest and decodes a PurchasableItemsResponse.
 */
package melnevex.lib.ookbeeme.service.payment;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class PurchasableItemsRequest extends MelnevexSpiceRequest {


    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchPurchasableItems();
    }

    public PurchasableItemsRequest(String url) {
        super(url, PurchasableItemsResponse.class);
    }

    public PurchasableItemsResponse fetchPurchasableItems() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), PurchasableItemsResponse.class);
    }

}
