/*
 * Claims a CDG OTP for the signed-in user. loadDataFromNetwork delegates to fetch, which POSTs the
 * OTP and recipient to the URL built by OtpApi.claimCdgOtp and reads a StatusResponse.
 */
package melnevex.lib.ookbeeme.service.ais;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class ClaimTask extends AuthorizedService {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    private String otp;

    public ClaimTask(String url, String otp, melnevex.lib.ookbeeme.service.account2.AuthToken authToken) {
        super(StatusResponse.class, url, authToken);
        this.otp = otp;
    }

    public StatusResponse fetch() throws Exception {
        Map<String, String> param = new HashMap<>();
        // The recipient comes from getAuthorInfo's user id, not from the msisdn, which travels
        // only in the URL; user id 42 sends "me-42".
        param.put("recipient", "me-" + getAuthorInfo().getUserId());
        param.put("otp", otp);
        return getCustomHeaderRest().postForObject(getUrl(), param, StatusResponse.class );
    }
}
