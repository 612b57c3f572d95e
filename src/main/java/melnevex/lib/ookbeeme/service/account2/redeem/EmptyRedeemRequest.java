/*
 * Sends an authorized POST with no body to the configured URL and returns the server's reply
 * parsed as a StatusResponse.
 */
package melnevex.lib.ookbeeme.service.account2.redeem;

import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class EmptyRedeemRequest extends AuthorizedService {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        // Both loadDataFromNetwork and execute perform the same single POST, so either entry point
        // gives the same result.
        return execute();
    }

    public EmptyRedeemRequest(final String apiUrl, final AuthToken config) {
        super(StatusResponse.class, apiUrl, config);
    }

    public StatusResponse execute() throws Exception {
        final StatusResponse statusResponse = getAuthorRest().postForObject(
                getUrl(),
                null,
                StatusResponse.class);

        return statusResponse;
    }
}
