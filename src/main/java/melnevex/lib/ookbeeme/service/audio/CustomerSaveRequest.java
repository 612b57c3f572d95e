/*
 * POSTs a null body to the stored URL with the three credentials set in the constructor and
 * ignores the returned StatusResponse. It answers with StatusResponse.createSuccess(), so the
 * status never reflects server content, only that no exception was thrown.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.StatusResponse;

public class CustomerSaveRequest extends BaseMelnevexRequest {

    public CustomerSaveRequest(String url, String assessToken, String authToken, int tokenVersion) {
        super(url, StatusResponse.class, assessToken);
        setAuthorzieToken(authToken);
        setTokenVersion(tokenVersion);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public StatusResponse fetch() throws Exception {
        getCustomHeaderRest().postForObject(getUrl(), null, StatusResponse.class);
        return StatusResponse.createSuccess();
    }
}
