/*
 * Like AuthorInfoRequest, but parses AudioChapterResponse. The GET goes through getAuthorRest,
 * with credentials from the AuthToken given to the AuthorizedService constructor.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class AuthorRequest extends AuthorizedService {

    public AuthorRequest(String url, AuthToken authToken) {
        super(AudioChapterResponse.class, url, authToken);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public AudioChapterResponse fetch() throws Exception {
        return getAuthorRest().getForObject(getUrl(), AudioChapterResponse.class);
    }
}
