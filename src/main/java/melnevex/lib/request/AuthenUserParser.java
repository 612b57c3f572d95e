/*
 * Converts a response JSON object into AuthenUserInfo: JsonConverter2 calls parseCore, which hands
 * off to parseAuthenUser to unwrap the "d" member.
 */
package melnevex.lib.request;

import melnevex.lib.data.AuthenUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenUserParser extends JsonConverter2 {

    @Override
    protected Object parseCore(JSONObject json) throws JSONException {
        return parseAuthenUser(json);
    }

    protected AuthenUserInfo parseAuthenUser(JSONObject json) throws JSONException {
        // getJSONObject throws JSONException when "d" is missing or is not an object.
        JSONObject auJson = json.getJSONObject("d");
        return new AuthenUserInfo(auJson);
    }
}
