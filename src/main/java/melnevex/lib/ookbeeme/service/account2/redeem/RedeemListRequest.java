/*
 * Fetches the user's redeems with an authorized GET to the configured URL and returns them parsed
 * as a RedeemListResponse, whose data is a RedeemListItem.
 */
package melnevex.lib.ookbeeme.service.account2.redeem;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

/**
 * RedeemList request class. Returns all redeems by user.
 *
 */
public class RedeemListRequest extends AuthorizedService {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return execute();
    }

    public RedeemListRequest(String apiUrl, AuthToken config) {
        super(RedeemListResponse.class, apiUrl, config);
    }

    public RedeemListResponse execute() throws Exception {
        // No body or URL variables are sent, so getUrl() alone decides what is listed.
        final RedeemListResponse redeemListResponse = getAuthorRest().getForObject(
                getUrl(),
                RedeemListResponse.class);

        return redeemListResponse;
    }
}
