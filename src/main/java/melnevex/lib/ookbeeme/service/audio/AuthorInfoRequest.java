/*
 * Reads a CountInfoListResponse by GET through getAuthorRest instead of getCustomHeaderRest, with
 * credentials from the AuthToken given to AuthorizedService. loadDataFromNetwork returns the same
 * result.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class AuthorInfoRequest extends AuthorizedService {

    public AuthorInfoRequest(String url, AuthToken authToken) {
        super(CountInfoListResponse.class, url, authToken);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public CountInfoListResponse fetch() throws Exception {
        return getAuthorRest().getForObject(getUrl(), CountInfoListResponse.class);
    }
}
