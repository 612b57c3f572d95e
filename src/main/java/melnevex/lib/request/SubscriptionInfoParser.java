/*
 * Overrides parseCore so that each JSON object it receives becomes a SubscriptionInfo;
 * SubscriptionLoader2 uses its listConverter to read cached lists.
 */
package melnevex.lib.request;

import melnevex.lib.data.SubscriptionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionInfoParser extends JsonConverter2 {

	@Override
	protected Object parseCore(JSONObject dict) throws JSONException {
		return parseSubscriptionInfo(dict);
	}

	protected SubscriptionInfo parseSubscriptionInfo(JSONObject object)
			throws JSONException {
		SubscriptionInfo subscriptionInfo = new SubscriptionInfo(object);
		return subscriptionInfo;
	}
	
}
