/*
 * GETs a user's profile at the URL built by ApiUrls and reads it into a ProfileResponse, using the
 * shared headers and the Jackson converter.
 */
package app.evtetix.api;

import app.evtetix.BaseRequest;

public class ProfileRequest extends BaseRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return execute();
    }

    public ProfileRequest(String url) {
        super(url, ProfileResponse.class);
    }

    public ProfileResponse execute() throws Exception {
        return createRestTemplate().getForObject(getUrl(), ProfileResponse.class);
    }
}
