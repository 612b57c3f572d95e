/*
 * Reports a number of seconds to the server with an authorized POST and returns the reply as a
 * StatusResponse; the value is captured once at construction.
 */
package melnevex.lib.ookbeeme.service.account2.redeem;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

/**
 * Posts the time spent in seconds. Returns StatusResponse.
 *
 */
public class TimeSpentRequest extends AuthorizedService {

    private int timeSpentSeconds;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return execute();
    }

    public TimeSpentRequest(String apiUrl, AuthToken config, int timeSpentSeconds) {
        super(StatusResponse.class, apiUrl, config);
        this.timeSpentSeconds = timeSpentSeconds;
    }

    public StatusResponse execute() throws Exception {
        final Map<String, Object> variables = new HashMap<String, Object>();
        // The int is boxed into an Integer, so 90 seconds goes in the map as the number 90, not a
        // string; zero and negative values pass through unchanged.
        variables.put("timeSpentSeconds", timeSpentSeconds);

        final StatusResponse statusResponse = getAuthorRest().postForObject(
            getUrl(),
            variables,
            StatusResponse.class);

        return statusResponse;
    }
}
