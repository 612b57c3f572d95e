/*
 * Sends a GET to the URL through the authorized REST client that AuthorizedService sets up with
 * the given token, and maps the body to a MembershipResponse; loadDataFromNetwork delegates to
 * fetchMembership.
 */
package melnevex.lib.ookbeeme.service.membership;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class MembershipRequest extends AuthorizedService {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchMembership();
    }

    public MembershipRequest(String url, AuthToken authToken) {
        super(MembershipResponse.class, url, authToken);
    }

    public MembershipResponse fetchMembership() throws Exception {
        return getAuthorRest().getForObject(getUrl(), MembershipResponse.class);
    }
}
