/*
 * Maps a subscription JSON object to UserSubscriptionInfo: JsonConverter2 calls parseCore, which
 * passes the object unchanged to the UserSubscriptionInfo constructor.
 */
package melnevex.lib.request;

import melnevex.lib.data.UserSubscriptionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionParser extends JsonConverter2 {

    @Override
    protected Object parseCore(JSONObject json) throws JSONException {
        return parseSubscription(json);
    }

    protected UserSubscriptionInfo parseSubscription(JSONObject json) throws JSONException {
        return new UserSubscriptionInfo(json);
    }
}
