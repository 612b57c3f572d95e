/*
 * Builds a MobileDetectClientInfo from the object stored under the "d" key of the response;
 * getJSONObject throws JSONException when that key is missing or not an object.
 */
package melnevex.lib.request;

import melnevex.lib.data.MobileDetectClientInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileDetectClientParser extends JsonConverter2 {

    @Override
    protected Object parseCore(JSONObject json) throws JSONException {
        return parseMobileDetectClient(json);
    }

    protected MobileDetectClientInfo parseMobileDetectClient(JSONObject info2) throws JSONException {
        JSONObject json = info2.getJSONObject("d");
        MobileDetectClientInfo retVal = new MobileDetectClientInfo(json);

        return retVal;
    }
}
