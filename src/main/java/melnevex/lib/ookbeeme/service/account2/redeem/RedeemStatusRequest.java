/*
 * Reads the redeem status with an authorized GET and returns a RedeemStatusResponse whose data
 * holds hasRedeemed, canRedeem and the message for when redeeming is not allowed.
 */
package melnevex.lib.ookbeeme.service.account2.redeem;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

/**
 * RedeemStatusRequest class. Redeem status
 *
 */
public class RedeemStatusRequest extends AuthorizedService {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        // The public method here is fetch, not execute as in the sibling requests, but it runs the
        // same single GET.
        return fetch();
    }

    public RedeemStatusRequest(String apiUrl, AuthToken config) {
        super(RedeemStatusResponse.class, apiUrl, config);
    }

    public RedeemStatusResponse fetch() throws Exception {
        final RedeemStatusResponse issueInfoResponse = getAuthorRest().getForObject(
                getUrl(),
                RedeemStatusResponse.class);

        return issueInfoResponse;
    }
}
