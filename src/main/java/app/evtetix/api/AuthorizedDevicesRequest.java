/*
 * GETs the authorized-devices list at the URL built by ApiUrls and reads it into an
 * AuthorizedDevicesResponse, using the shared headers and the Jackson converter.
 */
package app.evtetix.api;

import app.evtetix.BaseRequest;

public class AuthorizedDevicesRequest extends BaseRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return execute();
    }

    public AuthorizedDevicesRequest(String url) {
        super(url, AuthorizedDevicesResponse.class);
    }

    public AuthorizedDevicesResponse execute() throws Exception {
        return createRestTemplate().getForObject(getUrl(), AuthorizedDevicesResponse.class);
    }
}
