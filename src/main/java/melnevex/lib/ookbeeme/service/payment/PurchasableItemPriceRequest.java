/*
 * Fetches prices for one item: when run, loadDataFromNetwork calls fetchPurchasableItemPrice,
 * which GETs getUrl() through getCustomHeaderRest and decodes the body as
 * PurchasableItemPriceResponse.
 */
package melnevex.lib.ookbeeme.service.payment;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class PurchasableItemPriceRequest extends MelnevexSpiceRequest {


    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchPurchasableItemPrice();
    }

    public PurchasableItemPriceRequest(String url) {
        super(url, PurchasableItemPriceResponse.class);
    }

    public PurchasableItemPriceResponse fetchPurchasableItemPrice() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), PurchasableItemPriceResponse.class);
    }

}
