/*
 * Verifies an F1 OTP for the signed-in user. fetch POSTs the recipient, transaction id and OTP to
 * the URL from OtpApi.claimOtpF1 and parses an OtpVerifyResponse.
 */
package melnevex.lib.ookbeeme.service.ais;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class OtpVerifyTask extends AuthorizedService {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    private String transactionId;
    private String otp;

    public OtpVerifyTask(String url, String otp, String transactionId, AuthToken authToken) {
        super(OtpVerifyResponse.class, url, authToken);
        this.transactionId = transactionId;
        this.otp = otp;
    }

    public OtpVerifyResponse fetch() throws Exception {
        Map<String, String> param = new HashMap<String, String>();
        // The recipient comes from getAuthorInfo's user id rather than from the msisdn in the URL;
        // user id 7 sends "me-7".
        param.put("recipient", "me-" + getAuthorInfo().getUserId());
        param.put("transactionId", transactionId);
        param.put("otp", otp);
        return getCustomHeaderRest().postForObject(getUrl(), param, OtpVerifyResponse.class );
    }
}
