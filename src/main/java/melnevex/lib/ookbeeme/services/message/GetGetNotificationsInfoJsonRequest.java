/*
 * Requests notifications by POSTing a small string map to the given URL and mapping the reply to
 * GetNotificationsCore.
 */
package melnevex.lib.ookbeeme.services.message;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class GetGetNotificationsInfoJsonRequest extends MelnevexSpiceRequest<GetNotificationsCore> {
	private String mToken;
	private String mAppCode;

	public GetGetNotificationsInfoJsonRequest(String url, String appCode, String token) {
		super(url, GetNotificationsCore.class);
		mAppCode = appCode;
		mToken = token;
	}

	@Override
	public GetNotificationsCore loadDataFromNetwork() throws Exception {
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("AppCode", mAppCode);
		headerMap.put("TokenKey", mToken);
		// RestTemplate's postForObject sends its second argument as the request body, so AppCode
		// and TokenKey travel as body fields, not as HTTP headers. A null app code or token goes
		// into the map as a null value.
		return getCustomHeaderRest().postForObject(this.getUrl(), headerMap, GetNotificationsCore.class);
	}
}
