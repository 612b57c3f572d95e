/*
 * GETs the stored URL and parses the body as AudioAuthorResponse, using the access token,
 * authorize token and token version set in the constructor. The class passed to super matches the
 * class fetch reads.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class AudioInfoRequest extends BaseMelnevexRequest {

    public AudioInfoRequest(String url, String assessToken, String authToken, int tokenVersion) {
        super(url, AudioAuthorResponse.class, assessToken);
        setAuthorzieToken(authToken);
        setTokenVersion(tokenVersion);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public AudioAuthorResponse fetch() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioAuthorResponse.class);
    }
}
