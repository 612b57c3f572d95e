/*
 * Requests a direct-charging OTP by POSTing a null body to the URL from OtpApi.requestOtp, and
 * fetch parses the reply as an OtpRequestResponse.
 */
package melnevex.lib.ookbeeme.service.ais;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class OtpRequestTask extends MelnevexSpiceRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public OtpRequestTask(String url) {
        super(url, OtpRequestResponse.class);
    }

    public OtpRequestResponse fetch() throws Exception {
        return getCustomHeaderRest().postForObject(getUrl(), null, OtpRequestResponse.class );
    }
}
