/*
 * Posts Facebook share details to a server URL and returns the reply as a FacebookShareResponse,
 * whose data is a ShareMessage. The four constructor values are kept as fields and sent together
 * as one map body on each call to execute. Unlike the other redeem requests, this one takes no
 * AuthToken and goes through the client from getCustomHeaderRest().
 */
package melnevex.lib.ookbeeme.service.account2.redeem;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

/**
 * Given a url of a server and an object to send.
 */
public class FacebookShareRequest extends MelnevexSpiceRequest {

    private String facebookAppId;
    private String facebookPostId;
    private String facebookAccessToken;
    private String machineId;

    @Override
    public Object loadDataFromNetwork() throws Exception{
        return execute();
    }

    public FacebookShareRequest(String apiUrl, String facebookAppId, String facebookPostId, String facebookAccessToken, String machineId) {
        super(apiUrl,FacebookShareResponse.class);
        this.facebookAppId = facebookAppId;
        this.facebookPostId = facebookPostId;
        this.facebookAccessToken = facebookAccessToken;
        this.machineId = machineId;
    }

    public FacebookShareResponse execute() throws Exception {
        // The map keys become the body's field names, so they must stay spelled exactly as here;
        // renaming a Java field does not change them.
        final Map<String, Object> variables = new HashMap<String, Object>();
        variables.put("facebookAppId", facebookAppId);
        variables.put("facebookPostId", facebookPostId);
        variables.put("facebookAccessToken", facebookAccessToken);
        variables.put("machineId", machineId);

        final FacebookShareResponse facebookShareResponse = getCustomHeaderRest().postForObject(
                getUrl(),
                variables,
                FacebookShareResponse.class);
        return facebookShareResponse;
    }
}
