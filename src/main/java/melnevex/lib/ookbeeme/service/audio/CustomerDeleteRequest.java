/*
 * Sends a DELETE to the given URL with the AuthToken credentials and returns a locally built
 * success status. No response body is read, and any exception from the call propagates out of
 * fetch.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class CustomerDeleteRequest extends AuthorizedService {

    public CustomerDeleteRequest(String url, AuthToken authToken) {
        super(StatusResponse.class, url, authToken);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public StatusResponse fetch() throws Exception {
        getCustomHeaderRest().delete(getUrl(), StatusResponse.class);
        return StatusResponse.createSuccess();
    }
}
