/*
 * Fetches a page of messages with an HTTP GET and maps the reply to GetMessageCore. The URL
 * already carries the id range, limit and display filter, while credentials and device id go to
 * the base request.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class GetMessageJsonRequest extends BaseMelnevexRequest<GetMessageCore> {
	private String mToken;
	private String mAppCode;

	public GetMessageJsonRequest(String url, String appCode, String token, int tokenVersion, String deviceId) {
		super(url, GetMessageCore.class, appCode);
		setAuthorzieToken(token);
		setTokenVersion(tokenVersion);
		setDeviceId(deviceId);
	}

	@Override
	public GetMessageCore loadDataFromNetwork() throws Exception {

		return this.getCustomHeaderRest().getForObject(this.getUrl(), GetMessageCore.class);

	}
}
