/*
 * Fetches promotions with a GET on the constructor's URL and binds them to PromotionListResponse.
 * loadDataFromNetwork simply returns fetchPromotionList's result.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

// rest (service) clients

/**
 * 
 * @usage Used to setup the promotion data
 */
public class PromotionListRequest extends MelnevexSpiceRequest {
	public PromotionListRequest(String url) {
		super(url, PromotionListResponse.class);
	}

	public PromotionListResponse fetchPromotionList() throws Exception {
		// No URI variables are passed, so any placeholders must already be filled in the URL.
		return getCustomHeaderRest().getForObject(getUrl(), PromotionListResponse.class, new Object[] {});
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchPromotionList();
	}
}
