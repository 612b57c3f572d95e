/*
 * Reads one issue metadata object. Code, Revision and SortIndex are required and throw
 * JSONException when absent, while a missing Hash becomes an empty string through optString.
 */
package melnevex.lib.request;

import melnevex.lib.data.MetaMagazineIssueInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaMagazineIssueParser extends JsonConverter2 {

	@Override
	protected Object parseCore(JSONObject json) throws JSONException {
		return parseMetaMagazineIssue(json);
	}

	protected MetaMagazineIssueInfo parseMetaMagazineIssue(JSONObject json) throws JSONException {
		String code = json.getString("Code");
		String hash = json.optString("Hash");
		int revision = json.getInt("Revision");
		int sortIndex = json.getInt("SortIndex");
		
		return new MetaMagazineIssueInfo(code, revision, sortIndex, hash);
	}

}
