/*
 * Fetches sender details with an HTTP GET and maps the reply to SenderCore. The app code goes to
 * the base constructor, and token, token version and device id go to its setters.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class SenderJsonRequest extends BaseMelnevexRequest<SenderCore> {

	public SenderJsonRequest(String url, String appCode, String token, int tokenVersion, String deviceId) {
		super(url, SenderCore.class, appCode);
		setAuthorzieToken(token);
		setTokenVersion(tokenVersion);
		setDeviceId(deviceId);
	}

	@Override
	public SenderCore loadDataFromNetwork() throws Exception {
		return this.getCustomHeaderRest().getForObject(this.getUrl(), SenderCore.class);

	}
}
