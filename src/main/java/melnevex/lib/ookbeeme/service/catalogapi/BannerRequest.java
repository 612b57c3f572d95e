/*
 * Fetches banner data with one GET to the request's URL through the custom-header REST client and
 * returns the body parsed as a BannerResponse; the network hook just delegates to that fetch.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

/**
 * Object which is responsible for loading banner data from server.
 */
public class BannerRequest extends MelnevexSpiceRequest {
    public BannerRequest(String url) {
        super(url, BannerResponse.class);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchBanner();
    }

    public BannerResponse fetchBanner() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), BannerResponse.class);
    }
}
