/*
 * Fetches an AudioAccessResponse by posting with a null body to the stored URL. The constructor
 * sets the access token, authorize token and token version on the base request before any fetch
 * can run.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class AudioAccessRequest extends BaseMelnevexRequest {

    public AudioAccessRequest(String url, String assessToken, String authToken, int tokenVersion) {
        super(url, AudioAccessResponse.class, assessToken);
        setAuthorzieToken(authToken);
        setTokenVersion(tokenVersion);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public AudioAccessResponse fetch() throws Exception {
        return getCustomHeaderRest().postForObject(getUrl(), null, AudioAccessResponse.class);
    }
}
