/*
 * Parses an auth reply by building AuthData from the object under "d"; getJSONObject throws
 * JSONException when "d" is missing or isn't an object.
 */
package app.evtetix.api;

import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResponseParser extends JsonConverter2 {
    @Override
    protected Object parseCore(JSONObject root) throws JSONException {
        return parseAuthData(root);
    }

    protected AuthData parseAuthData(JSONObject root) throws JSONException {
        AuthData ret = null;
        root = root.getJSONObject("d");
        ret = new AuthData(root);
        return ret;
    }
}
