package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

/**
 * Cross-sale object which is responsible for sending request to server to get cross-sale data.
 */
public class CrossSaleRequest extends MelnevexSpiceRequest {
    /**
     * url is the full endpoint; it is passed as is, no path is appended.
     */
    public CrossSaleRequest(String url) {
        super(url, CrossSaleResponse.class);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchCrossSale();
    }

    /**
     * Always uses the custom-header client, so no user authorization is sent, and errors propagate
     * to the caller.
     */
    public CrossSaleResponse fetchCrossSale() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), CrossSaleResponse.class);
    }
}
