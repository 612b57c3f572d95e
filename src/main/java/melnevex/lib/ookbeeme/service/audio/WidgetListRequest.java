/*
 * Fetches widgets with a GET on the constructor's URL and binds them to WidgetListResponse.
 * loadDataFromNetwork returns that result and lets exceptions propagate.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

// rest (service) clients

/**
 * 
 * @usage Used to setup the widget data
 */
public class WidgetListRequest extends MelnevexSpiceRequest {
	public WidgetListRequest(String url) {
		super(url, WidgetListResponse.class);
	}

	public WidgetListResponse fetchWidgetList() throws Exception {
		// No URI variables are passed, so the URL must already be complete.
		return getCustomHeaderRest().getForObject(getUrl(), WidgetListResponse.class, new Object[] {});
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchWidgetList();
	}
}
