/*
 * GETs the next nonce from the auth endpoint and reads it into a NonceResponse, whose payload
 * carries the value string.
 */
package app.evtetix.api;

import app.evtetix.BaseRequest;

public class NonceRequest extends BaseRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return execute();
    }

    public NonceRequest(String url) {
        super(url, NonceResponse.class);
    }

    public NonceResponse execute() throws Exception {
        return createRestTemplate().getForObject(getUrl(), NonceResponse.class);
    }
}
