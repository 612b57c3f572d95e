/*
 * POSTs with no body to the sign-out endpoint; the only data the request carries is the set of
 * headers BaseRequest adds, and the reply is read as a SignoutResponse.
 */
package app.evtetix.api;

import app.evtetix.BaseRequest;

public class SignoutRequest extends BaseRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return execute();
    }

    public SignoutRequest(String url) {
        super(url, SignoutResponse.class);
    }

    public SignoutResponse execute() throws Exception {
        return createRestTemplate().postForObject(getUrl(), null, SignoutResponse.class, new Object[0]);
    }
}
