/*
 * Calls the given endpoint with a fixed JSON body and reads back a RestoreAlacarteCore. The
 * constructor builds the body once from the current timestamp and a BookId of 0 and hands it to
 * JsonRequest. loadDataFromNetwork then builds the result by hand from data.value in the JSON
 * reply.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ScreenUtils;
import melnevex.lib.ookbeeme.service.libraryapi.model.RestoreAlacarteCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.RestoreAlacarteInfo;
import melnevex.lib.ookbeeme.service.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAlacarteJsonRequest extends JsonRequest<RestoreAlacarteCore> {

    public DeleteAlacarteJsonRequest(String url, String appCode, String token) {
        super(url, RestoreAlacarteCore.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(2);
        JSONObject jsonBody = new JSONObject();
        // A JSONException here is only logged, so the body is still set with whatever keys were
        // added before the failure.
        try {
            // The timestamp is taken when the request is constructed, not when it is sent.
            jsonBody.put("TimeStamp", ScreenUtils.getCurrentTimeStamp());
            jsonBody.put("BookId", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setJsonObject(jsonBody);
    }

    @Override
    public RestoreAlacarteCore loadDataFromNetwork() throws Exception {
        RestoreAlacarteCore info = new RestoreAlacarteCore();
        try {
            // getDefaultHttpClient performs the call and returns the parsed reply. A reply without
            // "data" yields a core whose data is never set.
            JSONObject response = getDefaultHttpClient();
            if (response.has("data")) {
                JSONObject dataJson = response.getJSONObject("data");
                // optBoolean returns false when "value" is missing, so an absent value reads as
                // false.
                boolean value = dataJson.optBoolean("value");
                RestoreAlacarteInfo dataInfo = new RestoreAlacarteInfo();
                dataInfo.setValue(value);
                info.setData(dataInfo);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return info;
    }
}
