package melnevex.lib.ookbeeme.service.account;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedApiService;

/**
 * Connects a Facebook account to the signed-in account with the Facebook tokens; the answer lists
 * the ids of the accounts now linked.
 */
public class FacebookRefreshRequest extends AuthorizedApiService<AccountIdsResult> {
    private final String facebookAppId;
    private final String accessToken;
    private final String refreshToken;

    public FacebookRefreshRequest(String url, String facebookAppId, String accessToken, String refreshToken,
                                  AuthToken author) {
        super(AccountIdsResult.class, url, author);
        this.facebookAppId = facebookAppId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    @Override
    public AccountIdsResult loadDataFromNetwork() throws Exception {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("facebookAppId", facebookAppId);
        parameters.put("accessToken", accessToken);
        parameters.put("refreshToken", refreshToken);
        return getAuthorRest().postForObject(getUrl(), parameters, AccountIdsResult.class);
    }
}
