/*
 * Completes a redeem with an otp: an authorized POST sends the transaction id, otp, redemption
 * code and, when present, a referral code, and the reply is parsed as a StatusResponse. All four
 * values are fixed at construction, so sending a different otp needs a new request object.
 */
package melnevex.lib.ookbeeme.service.account2.redeem;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

/**
 * RedeemWithOtpRequest class, redeem by otp. Returns StatusResponse.
 *
 */
public class RedeemWithOtpRequest extends AuthorizedService {

    private String transactionId;
    private String otp;
    private String redemptionCode;
    private String referralCode;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return execute();
    }

    public RedeemWithOtpRequest(String apiUrl, AuthToken config, String transactionId, String otp,
                                String redemptionCode, String referralCode) {
        super(StatusResponse.class, apiUrl, config);
        this.transactionId = transactionId;
        this.otp = otp;
        this.redemptionCode = redemptionCode;
        this.referralCode = referralCode;
    }

    /**
     * referralCode is sent only when it is non-null and non-empty; otherwise it is
     * omitted from the request.
     */
    public StatusResponse execute() throws Exception {
        // For example transactionId "t1", otp "1234", redemptionCode "R" and referralCode "" give
        // a map of three entries; the first three keys are put even when their values are null.
        final Map<String, Object> variables = new HashMap<String, Object>();
        variables.put("transactionId", transactionId);
        variables.put("otp", otp);
        variables.put("redemptionCode", redemptionCode);
        if (referralCode != null && !referralCode.isEmpty()) {
            variables.put("referralCode", referralCode);
        }

        final StatusResponse statusResponse = getAuthorRest().postForObject(
                getUrl(),
                variables,
                StatusResponse.class);

        return statusResponse;
    }
}
