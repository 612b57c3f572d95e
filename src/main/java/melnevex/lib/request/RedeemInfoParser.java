/*
 * Overrides parseCore to build a RedeemInfo from the nested object under key "d"; getJSONObject
 * throws JSONException when "d" is missing.
 */
package melnevex.lib.request;

import melnevex.lib.data.RedeemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemInfoParser extends JsonConverter2 {

	@Override
	protected Object parseCore(JSONObject dict) throws JSONException {
		return parseRedeemInfo(dict);
	}

	protected RedeemInfo parseRedeemInfo(JSONObject object)	throws JSONException {
		RedeemInfo info = new RedeemInfo(object.getJSONObject("d"));
		return info;
	}
	
}
