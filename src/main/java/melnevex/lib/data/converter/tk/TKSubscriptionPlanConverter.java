/*
 * Parses a response into a SubscriptionPlanInfo by passing the entire JSON object to its
 * constructor, with no unwrapping of nested fields.
 */
package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.SubscriptionPlanInfo;
import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

public class TKSubscriptionPlanConverter extends JsonConverter2<SubscriptionPlanInfo>{
    @Override
    protected SubscriptionPlanInfo parseCore(JSONObject jsonObject) throws JSONException {
        return new SubscriptionPlanInfo(jsonObject);
    }
}
