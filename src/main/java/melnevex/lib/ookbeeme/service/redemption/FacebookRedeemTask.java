/*
 * Posts a Facebook-based redemption with the caller's auth token and returns the server's
 * FacebookRedeemResponse. The constructors store the Facebook ids, the token and, optionally, a
 * share type and code. loadDataFromNetwork delegates to redeemWithFacebook, which builds a form
 * map whose keys depend on the share type and posts it through the authorized REST client
 * inherited from AuthorizedService.
 */
package melnevex.lib.ookbeeme.service.redemption;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.AppUtils;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;
import melnevex.lib.ookbeeme.service.account2.UserRequestFactory;

public class FacebookRedeemTask extends AuthorizedService {

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return redeemWithFacebook();
	}

	/**
	 * Short form: targetType and redemptionCode stay null, so the request takes the null branch
	 * and sends the target id as facebookPostId.
	 */
	public FacebookRedeemTask(String url, AuthToken authToken, String facebookAppId, String facebookTargetId, String facebookAccessToken) {
		super(FacebookRedeemResponse.class, url, authToken);
		this.facebookAppId = facebookAppId;
		this.facebookTargetId = facebookTargetId;
		this.facebookAccessToken = facebookAccessToken;
	}

	public FacebookRedeemTask(String url, AuthToken authToken, String facebookAppId, UserRequestFactory.FacebookShareType targetType,
			String facebookTargetId, String facebookAccessToken, String redemptionCode) {
		super(FacebookRedeemResponse.class, url, authToken);
		this.facebookAppId = facebookAppId;
		this.targetType = targetType;
		this.facebookTargetId = facebookTargetId;
		this.facebookAccessToken = facebookAccessToken;
		this.redemptionCode = redemptionCode;
	}


	public FacebookRedeemResponse redeemWithFacebook() throws Exception {
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("facebookAppId", facebookAppId);

		// With no share type, the target goes out as a post id and no redemption code is sent.
		if(targetType == null) {
			vars.put("facebookPostId", facebookTargetId);
		} else if(targetType == UserRequestFactory.FacebookShareType.FacebookPostId) {
			// The post and friend types both add the redemption code and differ only in the key
			// used for the target id.
			vars.put("facebookPostId", facebookTargetId);
			vars.put("redemptionCode", redemptionCode);
		} else if(targetType == UserRequestFactory.FacebookShareType.FacebookFriendId) {
			vars.put("facebookFriendUserId", facebookTargetId);
			vars.put("redemptionCode", redemptionCode);
		} else if(targetType == UserRequestFactory.FacebookShareType.FacebookOfferCode) {
			// An offer code sends the code but no target id; a type matching no branch adds
			// neither.
			vars.put("redemptionCode", redemptionCode);
		}

		// Token and machine id are added after the branch, so every request carries them whatever
		// the type.
		vars.put("facebookAccessToken", facebookAccessToken);
		vars.put("machineId", AppUtils.getDevaPath());
		// Deserializes the body as FacebookRedeemResponse; any exception from the call propagates
		// to the caller.
		return getAuthorRest().postForObject(getUrl(), vars, FacebookRedeemResponse.class);
	}

	private String facebookAppId;
	private String facebookTargetId;
	private String facebookAccessToken;
	private UserRequestFactory.FacebookShareType targetType;
	private String redemptionCode;
}
