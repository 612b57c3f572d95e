/*
 * Claims a direct-charging OTP. fetch POSTs a map of recipient, purchase code, transaction id and
 * OTP as the body to the claim URL and parses a StatusResponse; loadDataFromNetwork only delegates
 * to it.
 */
package melnevex.lib.ookbeeme.service.ais;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.ookbeeme.service.StatusResponse;

public class OtpClaimTask extends MelnevexSpiceRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    private String msisdn;
    private String transactionId;
    private String purchaseCode;
    private String otp;

    public OtpClaimTask(String url
        , String recipient
        , String transactionId
        , String purchaseCode
        , String otp
    ) {
        super(url, StatusResponse.class);
        // The recipient argument is kept in the msisdn field and sent as "me-" plus that value, so
        // recipient 42 becomes "me-42".
        this.msisdn = recipient;
        this.transactionId = transactionId;
        this.purchaseCode = purchaseCode;
        this.otp = otp;
    }

    public StatusResponse fetch() throws Exception {
        Map<String, String> param = new HashMap<String, String>();
        param.put("recipient", "me-" + msisdn);
        param.put("purchaseCode", purchaseCode);
        param.put("transactionId", transactionId);
        param.put("otp", otp);
        return getCustomHeaderRest().postForObject(getUrl(), param, StatusResponse.class );
    }
}
