/*
 * Reads a URL through the custom-header client and decodes the body as
 * WidgetPromotionListResponse; loadDataFromNetwork simply calls fetch.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class AudioCatalogRequest extends MelnevexSpiceRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public AudioCatalogRequest(String url) {
        // super receives WidgetPromotionListResponse, the same type fetch returns, so the declared
        // result class and the decoded value agree.
        super(url, WidgetPromotionListResponse.class);
    }

    public WidgetPromotionListResponse fetch() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), WidgetPromotionListResponse.class);
    }
}
