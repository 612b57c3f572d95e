/*
 * Posts a Facebook app id, a Facebook user id and the stored refresh token to the given URL
 * through the authorized REST client, and expects a StatusResponse. RoboSpice calls
 * loadDataFromNetwork, which delegates to fetchFacebookAuth.
 */
package melnevex.lib.ookbeeme.service.account;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedApiService;

/**
 * Facebook auth checking
 */
public class FacebookAuthRequest extends AuthorizedApiService {
	private String facebookAppId;
	private String facebookUserId;
	@Override
	public StatusResponse loadDataFromNetwork() throws Exception {
		return fetchFacebookAuth();
	}

	public FacebookAuthRequest(String baseUrl, String facebookAppId, String facebookUserId, AuthToken author) {
		super(StatusResponse.class, baseUrl, author);
		this.facebookAppId = facebookAppId;
		this.facebookUserId = facebookUserId;
	}

	public StatusResponse fetchFacebookAuth() throws Exception {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("facebookAppId", facebookAppId);
		parameters.put("facebookUserId", facebookUserId);
		// The refresh token is read from the author token when the request is sent, not when it is
		// built.
		parameters.put("refreshToken", getAuthorInfo().getRefreshToken());
		return getAuthorRest().postForObject(getUrl(), parameters, StatusResponse.class);
	}
}
