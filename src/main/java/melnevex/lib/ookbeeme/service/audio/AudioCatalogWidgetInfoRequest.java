/*
 * Fetches one widget info record from the given URL with the custom-header client and decodes it
 * as AudioCatalogWidgetInfoResponse, whose payload is AudioCatalogWidgetInfo.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class AudioCatalogWidgetInfoRequest extends MelnevexSpiceRequest {
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetch();
	}

	public AudioCatalogWidgetInfoRequest(String url) {
		super(url, AudioCatalogWidgetInfoResponse.class);
	}

	public AudioCatalogWidgetInfoResponse fetch() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), AudioCatalogWidgetInfoResponse.class);
	}
}
