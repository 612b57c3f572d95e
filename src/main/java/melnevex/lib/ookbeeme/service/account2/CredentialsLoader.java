/*
 * GETs the account's linked credentials through the custom-header template as a
 * CredentialsResponse; loadDataFromNetwork delegates to loadCredentials.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.UserManager;

public class CredentialsLoader extends BaseMelnevexRequest<CredentialsResponse> {

    @Override
    public CredentialsResponse loadDataFromNetwork() throws Exception {
        return loadCredentials();
    }

    public CredentialsLoader(String url, String requestTag) {
        super(url,CredentialsResponse.class,requestTag);
        setTokenVersion(2);
        // The access token is read from the current session once, here, so the session needs an
        // account with a token; a token renewed later is not picked up by this instance.
        setAuthorzieToken(UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
    }

    public CredentialsResponse loadCredentials() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), CredentialsResponse.class);
    }
}
