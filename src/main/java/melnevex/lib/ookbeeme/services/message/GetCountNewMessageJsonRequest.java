/*
 * Fetches a count of new messages with an HTTP GET and maps the reply to GetCountNewMessageCore.
 * The constructor hands app code, token, token version and device id to the base request before
 * any network call.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class GetCountNewMessageJsonRequest extends BaseMelnevexRequest<GetCountNewMessageCore> {

	public GetCountNewMessageJsonRequest(String url, String appCode, String token, int tokenVersion, String deviceId) {
		super(url, GetCountNewMessageCore.class, appCode);
		setAuthorzieToken(token);
		setTokenVersion(tokenVersion);
		setDeviceId(deviceId);
	}

	@Override
	public GetCountNewMessageCore loadDataFromNetwork() throws Exception {

		return this.getCustomHeaderRest().getForObject(this.getUrl(), GetCountNewMessageCore.class);

	}
}
