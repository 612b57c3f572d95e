/*
 * Fetches a ResponseWrapper with an authorized GET to the configured URL; loadDataFromNetwork and
 * fetch run the same call, and no body or parameters are sent.
 */
package melnevex.lib.ookbeeme.service.account2.subscription;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;
import melnevex.lib.ookbeeme.service.account2.ResponseWrapper;

public class ResponseWrapperRequest extends AuthorizedService {

    public ResponseWrapperRequest(String apiUrl, AuthToken config) {
        // The class passed to the superclass matches the type fetch returns.
        super(ResponseWrapper.class, apiUrl, config);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public ResponseWrapper fetch() throws Exception {
        final ResponseWrapper  api = getAuthorRest().getForObject(
                getUrl(),
                ResponseWrapper.class);

        return api;
    }
}
