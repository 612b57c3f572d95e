/*
 * Chooses one HTTP call from an action string and runs it against a StatusResponse endpoint, with
 * the same token setup as the other BaseMelnevexRequest subclasses.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.StatusResponse;

public class CustomerActionRequest extends BaseMelnevexRequest {

    /**
     * Compared with equals in fetch, so it must be non-null. The match is case-sensitive, so "Add"
     * falls through to the success result without any call.
     */
    private String action;

    public CustomerActionRequest(String action, String url, String assessToken, String authToken, int tokenVersion) {
        super(url, StatusResponse.class, assessToken);
        setAuthorzieToken(authToken);
        setTokenVersion(tokenVersion);
        this.action = action;
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public StatusResponse fetch() throws Exception {
        // "status" reads, "add" posts and "delete" removes; any other action sends nothing
        if (action.equals("status")) {
            return getCustomHeaderRest().getForObject(getUrl(), StatusResponse.class);
        } else if (action.equals("add")) {
            return getCustomHeaderRest().postForObject(getUrl(), null, StatusResponse.class);
        } else if (action.equals("delete")) {
            // Nothing from the delete is read; control falls through to the locally built success
            // status.
            getCustomHeaderRest().delete(getUrl(), StatusResponse.class);
        }
        return StatusResponse.createSuccess();
    }
}
