/*
 * Uses the same token setup as AudioAccessRequest, but reads AudioAccessResponse with a GET on the
 * stored URL. loadDataFromNetwork only delegates to fetch, so both entry points return the same
 * parsed response.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class AudioAccessSyncRequest extends BaseMelnevexRequest {

    public AudioAccessSyncRequest(String url, String assessToken, String authToken, int tokenVersion) {
        super(url, AudioAccessResponse.class, assessToken);
        setAuthorzieToken(authToken);
        setTokenVersion(tokenVersion);

    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public AudioAccessResponse fetch() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioAccessResponse.class);
    }
}
