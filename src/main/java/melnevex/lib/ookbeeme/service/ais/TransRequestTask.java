/*
 * Starts an F1 transaction with a GET to the transRequest URL from OtpApi. The reply is parsed as
 * an OtpRequestResponse, the same type an F1 OTP request returns.
 */
package melnevex.lib.ookbeeme.service.ais;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class TransRequestTask extends MelnevexSpiceRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public TransRequestTask(String url) {
        super(url, OtpRequestResponse.class);
    }

    public OtpRequestResponse fetch() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), OtpRequestResponse.class);
    }
}
