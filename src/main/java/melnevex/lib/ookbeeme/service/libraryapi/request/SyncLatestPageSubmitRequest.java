/*
 * Submits a latest-page sync with an authenticated POST and returns the outcome as a
 * StatusResponse.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class SyncLatestPageSubmitRequest extends BaseMelnevexRequest<StatusResponse> {

    public SyncLatestPageSubmitRequest(String url, String appCode, String token) {
        super(url, StatusResponse.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public StatusResponse loadDataFromNetwork() throws Exception {

        // The body is an empty map, so the POST carries no fields; only the URL and the token
        // settings from the constructor reach the server.
        Map<String, Object> mapData = new HashMap<String, Object>();
        return getCustomHeaderRest().postForObject(getUrl(), mapData, StatusResponse.class);
    }
}
