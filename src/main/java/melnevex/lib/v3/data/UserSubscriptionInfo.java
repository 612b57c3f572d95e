/*
 * Holds a user's subscription to one magazine: its code, name and remaining issue count, read from
 * and written to JSON under the same keys.
 */
package melnevex.lib.v3.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSubscriptionInfo {

	private final static String MAGAZINECODE = "MagazineCode";
	private final static String MAGAZINENAME = "MagazineName";
	private final static String REMAININGISSUECOUNT = "RemainingIssueCount";
	private String _magazineCode;
	private String _magazineName;
	private int _remainingIssueCount;

	public UserSubscriptionInfo(JSONObject jObject) {
		// Keys are read in order, and a missing or mistyped one stops parsing silently, leaving
		// that field and later ones at null or 0.
		try {
			_magazineCode = jObject.getString(MAGAZINECODE);
			_magazineName = jObject.getString(MAGAZINENAME);
			_remainingIssueCount = jObject.getInt(REMAININGISSUECOUNT);
		} catch (JSONException e) {

		}
	}

	/**
	 * Writes all three fields, even when parsing left some of them at null or 0.
	 */
	public JSONObject parseToJson() {
		JSONObject jobject = new JSONObject();
		try {
			jobject.put(MAGAZINECODE, _magazineCode);
			jobject.put(MAGAZINENAME, _magazineName);
			jobject.put(REMAININGISSUECOUNT, _remainingIssueCount);
		} catch (JSONException e) {

		}
		return jobject;
	}

	public int getRemaining() {
		return _remainingIssueCount;
	}

	public String getMagazineCode() {
		return _magazineCode;
	}

	public String getMagazineName() {
		return _magazineName;
	}
}
