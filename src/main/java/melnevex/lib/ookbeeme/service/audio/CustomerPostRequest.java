/*
 * Sends a DELETE to the stored URL through the custom-header client, using the access token,
 * authorize token and token version set in the constructor. It then returns
 * StatusResponse.createSuccess(), and any exception from the call propagates.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.StatusResponse;

public class CustomerPostRequest extends BaseMelnevexRequest {

    public CustomerPostRequest(String url, String assessToken, String authToken, int tokenVersion) {
        super(url, StatusResponse.class, assessToken);
        setAuthorzieToken(authToken);
        setTokenVersion(tokenVersion);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public StatusResponse fetch() throws Exception {
        getCustomHeaderRest().delete(getUrl(), StatusResponse.class);
        return StatusResponse.createSuccess();
    }
}
