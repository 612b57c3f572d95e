/*
 * Sends a DELETE to the stored URL with the access token, authorize token and token version
 * applied in the constructor. It returns StatusResponse.createSuccess() once the call completes
 * without throwing, and no server body is read.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.StatusResponse;

public class CustomerSubmitRequest extends BaseMelnevexRequest {

    public CustomerSubmitRequest(String url, String assessToken, String authToken, int tokenVersion) {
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
