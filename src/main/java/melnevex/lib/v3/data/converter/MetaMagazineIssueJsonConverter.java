/*
 * Provides the parseCore step for a JsonConverter of MetaMagazineIssueInfo, reading each field
 * from the JSON object explicitly.
 */
package melnevex.lib.v3.data.converter;

import melnevex.lib.v3.converter.core.JsonConverter;
import melnevex.lib.v3.data.MetaMagazineIssueInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaMagazineIssueJsonConverter extends
		JsonConverter< MetaMagazineIssueInfo > {

	@Override
	protected MetaMagazineIssueInfo parseCore(JSONObject json)
			throws JSONException {
		// Code, Revision and SortIndex are required, and getString or getInt throws JSONException
		// when one is missing; Hash uses optString, so an absent key yields "".
		String code = json.getString("Code");
		String hash = json.optString("Hash");
		int versionCode = json.getInt("Revision");
		int sortIndex = json.getInt("SortIndex");

		// The constructor takes the hash last, after the revision and sort index, which is not the
		// order the keys are read in.
		return new MetaMagazineIssueInfo(code, versionCode, sortIndex, hash);
	}

}
