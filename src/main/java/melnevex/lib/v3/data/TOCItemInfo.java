/*
 * Holds one table-of-contents entry (index, id, page name and title), built directly or from JSON
 * and written back under the same lowercase keys.
 */
package melnevex.lib.v3.data;

import org.json.JSONException;
import org.json.JSONObject;

public class TOCItemInfo {

	private String _id;
	private String _title;
	private String _pageName;
	private int _index;
	private final static String INDEX = "index";
	private final static String ID = "id";
	private final static String PAGENAME = "pagename";
	private final static String TITLE = "title";

	public TOCItemInfo(int index, String id, String pageName, String title) {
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
	 * Reads the keys in the order index, id, pagename, title. A missing or mistyped key stops
	 * parsing there, leaving that field and later ones at null or 0 instead of throwing.
	 */
	public TOCItemInfo(JSONObject jItem) {
		try {
			_index = jItem.getInt(INDEX);
			_id = jItem.getString(ID);
			_pageName = jItem.getString(PAGENAME);
			_title = jItem.getString(TITLE);
		} catch (JSONException e) {

		}
	}

	public JSONObject parseToJson() {
		JSONObject object = new JSONObject();
		try {
			object.put(INDEX, _index);
			object.put(ID, _id);
			object.put(PAGENAME, _pageName);
			object.put(TITLE, _title);
		} catch (JSONException e) {

		}
		// Callers get whichever keys were put before any failure.
		return object;
	}
}
