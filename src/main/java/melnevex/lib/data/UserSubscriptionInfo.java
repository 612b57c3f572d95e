/*
 * A user's subscription to one magazine. The code, name and remaining issue count go to and from
 * JSON, while the auto-download flag lives only in memory.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSubscriptionInfo {
	private static final String MAGAZINECODE = "MagazineCode";
	private static final String MAGAZINENAME = "MagazineName";
	private static final String REMAININGISSUECOUNT = "RemainingIssueCount";
	private String _magazineCode;
	private String _magazineName;
	private int _remainingIssueCount;
	/**
	 * The JSON constructor does not read this flag and parseToJson does not write it. It starts
	 * false and holds only what setIsAutoDownload stores.
	 */
	private boolean isAutoDownload;
	
	public boolean isAutoDownload() {
		return isAutoDownload;
	}
	public void setIsAutoDownload(boolean _isAutoDownload) {
		this.isAutoDownload = _isAutoDownload;
	}
	public UserSubscriptionInfo(JSONObject js_s) {
		// Keys are read in order and a JSONException is swallowed. So a missing MagazineName keeps
		// the code but leaves the name null and the remaining count at 0.
		try {
			_magazineCode = js_s.getString(MAGAZINECODE);
			_magazineName = js_s.getString(MAGAZINENAME);
			_remainingIssueCount = js_s.getInt(REMAININGISSUECOUNT);
		} catch (JSONException e) {
		}
	}
	/**
	 * Writes only the three fields backed by JSON.
	 */
	public JSONObject parseToJson() {
		JSONObject object = new JSONObject();
		try {
			object.put(MAGAZINECODE, _magazineCode);
			object.put(MAGAZINENAME, _magazineName);
			object.put(REMAININGISSUECOUNT, _remainingIssueCount);
		} catch (JSONException e) {
			
		}
		return object;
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
