/*
 * Reads a magazine's code, revision, hash and sort index from JSON without throwing.
 */
package melnevex.lib.v3.data;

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
	
	/**
	 * The keys are read in order inside one try, so a missing key is logged and leaves that field
	 * and later ones unset: without Hash, code and revision are filled, hash stays null and
	 * sortIndex stays 0.
	 */
	public MetaMagazineInfo(JSONObject obj){
		try {
			_code = obj.getString(CODE);
			_revision = obj.getInt(REVISION);
			_hash = obj.getString(HASH);
			_sortIndex = obj.getInt(SORTINDEX);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getCode(){
		return _code;
	}
	
	public int getRevision(){
		return _revision;
	}
	
	public String getHash(){
		return _hash;
	}
	
	public int getSortIndex(){
		return _sortIndex;
	}
}
