/*
 * Fetches a message count with an HTTP GET on the given URL and maps the reply to
 * GetCountMessageCore. The constructor hands app code, token and token version to the base request
 * before any network call.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class GetCountMessageJsonRequest extends BaseMelnevexRequest<GetCountMessageCore> {
	private String mToken;
	private String mAppCode;

	public GetCountMessageJsonRequest(String url, String appCode, String token, int tokenVersion) {
		super(url, GetCountMessageCore.class, appCode);
		setAuthorzieToken(token);
		setTokenVersion(tokenVersion);
	}

	@Override
	public GetCountMessageCore loadDataFromNetwork() throws Exception {
		return this.getCustomHeaderRest().getForObject(this.getUrl(), GetCountMessageCore.class);
	}
}
