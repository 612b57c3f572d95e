/*
 * Holds a magazine's code, revision, hash and sort index read from JSON, plus an isDisney flag
 * that only its setter changes.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaMagazineInfo {

	private static final String CODE = "Code";
	private static final String REVISION = "Revision";
	private static final String HASH = "Hash";
	private static final String SORTINDEX = "SortIndex";

	private String _code;

	private int _revision;

	private String _hash;

	private int _sortIndex;

	private boolean isDisney;

	/**
	 * All four keys are required and read in order. On a JSONException the stack trace is printed,
	 * and the failing field and those after it keep null or 0. For example, a missing Hash leaves
	 * code and revision set, with hash null and sort index 0.
	 */
	public MetaMagazineInfo(final JSONObject jObject) {
		try {
			_code = jObject.getString(CODE);
			_revision = jObject.getInt(REVISION);
			_hash = jObject.getString(HASH);
			_sortIndex = jObject.getInt(SORTINDEX);
		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
		}
	}

	public String getCode() {
		return _code;
	}

	public int getRevision() {
		return _revision;
	}

	public String getHash() {
		return _hash;
	}

	public int getSortIndex() {
		return _sortIndex;
	}

	public boolean isDisney() {
		return isDisney;
	}

	public void setIsDisney(boolean isDisney) {
		this.isDisney = isDisney;
	}

}
