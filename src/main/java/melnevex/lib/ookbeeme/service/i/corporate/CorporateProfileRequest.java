/*
 * Performs an authenticated GET of a corporate profile: loadDataFromNetwork delegates to fetch,
 * which reads the configured URL through the base class's REST template and binds the body into a
 * CorporateProfileResponse.
 */
package melnevex.lib.ookbeeme.service.i.corporate;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class CorporateProfileRequest extends AuthorizedService {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public CorporateProfileRequest(String url, AuthToken authToken) {
        super(CorporateProfileResponse.class, url, authToken);
    }

    public CorporateProfileResponse fetch() throws Exception {
        return getAuthorRest().getForObject(getUrl(), CorporateProfileResponse.class);
    }
}
