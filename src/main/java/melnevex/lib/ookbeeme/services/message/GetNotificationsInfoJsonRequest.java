/*
 * Fetches notifications with an HTTP GET and maps the reply to GetNotificationsCore. Unlike the
 * POST variant in this package, it passes app code, token, token version and device id to the base
 * request instead of sending them as a body.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class GetNotificationsInfoJsonRequest extends BaseMelnevexRequest<GetNotificationsCore> {
	private String mToken;
	private String mAppCode;

	public GetNotificationsInfoJsonRequest(String url, String appCode, String token, int tokenVersion, String deviceId) {
		super(url, GetNotificationsCore.class, appCode);
		setAuthorzieToken(token);
		setTokenVersion(tokenVersion);
		setDeviceId(deviceId);
	}

	@Override
	public GetNotificationsCore loadDataFromNetwork() throws Exception {
		return this.getCustomHeaderRest().getForObject(this.getUrl(), GetNotificationsCore.class);

	}
}
