/*
 * Request that GETs its URL with the custom-header rest template and maps the body to
 * PreviewUrlsResponse; loadDataFromNetwork only delegates to fetchPreviewUrls.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class PreviewUrlsRequest extends MelnevexSpiceRequest<PreviewUrlsResponse> {

	public PreviewUrlsRequest(String url) {
		super(url, PreviewUrlsResponse.class);
	}

	@Override
	public PreviewUrlsResponse loadDataFromNetwork() throws Exception {
		return fetchPreviewUrls();
	}
	
	public PreviewUrlsResponse fetchPreviewUrls() throws Exception {
        PreviewUrlsResponse res = getCustomHeaderRest().getForObject(getUrl(), 
        		PreviewUrlsResponse.class);
        return res;
    }
}
