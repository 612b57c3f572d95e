/*
 * Redeems a code for an msisdn through an authorized POST and returns the reply as a
 * RedeemByMsisdnResponse carrying RedeemData. The msisdn and code are fixed at construction and
 * sent as a two-key map body each time execute runs.
 */
package melnevex.lib.ookbeeme.service.account2.redeem;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

/**
 * RedeemByMsisdnRequest class, redeem by Msisdn. Returns a RedeemByMsisdnResponse.
 *
 */
public class RedeemByMsisdnRequest extends AuthorizedService {

    private String msisdn;
    private String redemptionCode;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return execute();
    }

    public RedeemByMsisdnRequest(String apiUrl, AuthToken config, String msisdn, String redemptionCode) {
        super(RedeemByMsisdnResponse.class, apiUrl, config);
        this.msisdn = msisdn;
        this.redemptionCode = redemptionCode;
    }

    public RedeemByMsisdnResponse execute() throws Exception {
        // Both keys are put unconditionally, unlike the referralCode check in
        // RedeemWithOtpRequest, so a null value is handed to the client as is.
        final Map<String, Object> variables = new HashMap<String, Object>();
        variables.put("msisdn", msisdn);
        variables.put("redemptionCode", redemptionCode);

        final RedeemByMsisdnResponse redeemByMsisdnResponse = getAuthorRest().postForObject(
                getUrl(),
                variables,
                RedeemByMsisdnResponse.class);

        return redeemByMsisdnResponse;
    }
}
