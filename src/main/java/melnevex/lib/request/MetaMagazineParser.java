/*
 * Parses one metadata JSON object by passing it whole to the MetaMagazineInfo constructor;
 * parseCore routes through parseMetaMagazine so subclasses can override it.
 */
package melnevex.lib.request;

import melnevex.lib.data.MetaMagazineInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaMagazineParser extends JsonConverter2 {

	@Override
	protected Object parseCore(JSONObject json) throws JSONException {
		return parseMetaMagazine(json);
	}

	protected MetaMagazineInfo parseMetaMagazine(JSONObject json) throws JSONException {
		return new MetaMagazineInfo(json);
	}

}
