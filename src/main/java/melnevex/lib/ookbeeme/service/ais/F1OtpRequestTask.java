/*
 * Asks for an F1 OTP with a bodiless GET to the URL from OtpApi.requestOtpF1; loadDataFromNetwork
 * just calls fetch, which parses an OtpRequestResponse.
 */
package melnevex.lib.ookbeeme.service.ais;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class F1OtpRequestTask extends MelnevexSpiceRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public F1OtpRequestTask(String url) {
        super(url, OtpRequestResponse.class);
    }

    public OtpRequestResponse fetch() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), OtpRequestResponse.class);
    }
}
