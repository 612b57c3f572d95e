/*
 * Sends one user event log entry as an authorized POST: the constructor keeps the log string, and
 * when the request runs, loadDataFromNetwork calls fetch, which posts it and reads the reply as
 * StatusResponse.
 */
package melnevex.lib.ookbeeme.service.eventlog;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class UserEventLogRequest extends AuthorizedService {
    private String fetchEventLog;

    /**
     * Load Data From Network
     */

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    /*
     * Constructor
     */
    public UserEventLogRequest(String url, AuthToken authToken, String dataLog) {
        super(StatusResponse.class, url, authToken);
        this.fetchEventLog = dataLog;
    }

    /*
     * Request Service
     */

    public StatusResponse fetch() throws Exception {
        Map<String, String> multiPartParams = new HashMap<String, String>();
        // The whole log string goes under the single key data, so callers must pack everything
        // they log into that one value.
        multiPartParams.put("data", fetchEventLog);
        return getAuthorRest().postForObject(getUrl(), multiPartParams, StatusResponse.class);
    }
}
