/*
 * One table-of-contents entry with an index, id, page name and title, read from and written to
 * JSON under the keys index, id, pagename and title.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class  TOCItemInfo {
	private static final String INDEX = "index";
	private static final String TITLE = "title";
	private static final String PAGENAME = "pagename";
	private static final String ID = "id";
	
	private int _index;
	private String _title;
	private String _id;
	private String _pageName;
	
	public TOCItemInfo(int index,String id,String pageName,String title){
		_index = index;
		_id = id;
		_pageName = pageName;
		_title = title;
	}

	public String getTitle() {
		return _title;
	}
	
	public String getId() {
		return _id;
	}
	
	public String getPageName() {
		return _pageName;
	}
	
	public int getIndex() {
		return _index;
	}
	
	/**
	 * Fields are read in the order index, id, pagename, title, and a JSONException is swallowed.
	 * The first missing key therefore leaves that field and every later one at its default. For
	 * example, with no "id" key the index is set but id, page name and title stay null.
	 */
	public TOCItemInfo(JSONObject js_s) {
		try {
			_index = js_s.getInt(INDEX);
			_id = js_s.getString(ID);
			_pageName = js_s.getString(PAGENAME);
			_title = js_s.getString(TITLE);
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Writes the same four keys the JSON constructor reads, and ignores errors from put.
	 */
	public JSONObject parseToJson() {
		JSONObject object = new JSONObject();
		
		try {
			object.put(INDEX, _index);
			object.put(ID, _id);
			object.put(PAGENAME, _pageName);
			object.put(TITLE, _title);
		} catch (JSONException e) {
		}
		return object;
	}
}
