/*
 * POSTs a small map holding the current timestamp and a BookId of 0 with the given token, and
 * returns the reply mapped into a RestoreAlacarteCore.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ScreenUtils;
import melnevex.lib.ookbeeme.service.libraryapi.model.RestoreAlacarteCore;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class RestoreAlacarteJsonRequest extends BaseMelnevexRequest<RestoreAlacarteCore> {

    public RestoreAlacarteJsonRequest(String url, String appCode, String token) {
        super(url, RestoreAlacarteCore.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public RestoreAlacarteCore loadDataFromNetwork() throws Exception {
        Map<String, Object> params = new HashMap<>();
        // The timestamp is taken when loadDataFromNetwork runs, not when the request is built.
        // BookId is 0 in every call.
        params.put("TimeStamp", ScreenUtils.getCurrentTimeStamp());
        params.put("BookId", 0);
        return getCustomHeaderRest().postForObject(getUrl(), params, RestoreAlacarteCore.class);
    }
}
