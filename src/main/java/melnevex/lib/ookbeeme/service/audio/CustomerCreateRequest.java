/*
 * POSTs a null body to the given URL with the AuthToken credentials, discards what the server
 * returns, and answers with StatusResponse.createSuccess(). An exception from the call propagates
 * out of fetch.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class CustomerCreateRequest extends AuthorizedService {

    public CustomerCreateRequest(String url, AuthToken authToken) {
        super(StatusResponse.class, url, authToken);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public StatusResponse fetch() throws Exception {
        getCustomHeaderRest().postForObject(getUrl(), null, StatusResponse.class);
        return StatusResponse.createSuccess();
    }
}
