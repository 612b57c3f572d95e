/*
 * Parses an issue's plist dictionary into its name, description, table-of-contents page name,
 * single-cover flag and a lookup from page name to page index. Top-level keys are upper-cased
 * first, so the fixed key names match whatever their case in the file.
 * getSorcePageIndexFromPageName answers from that lookup, and setters let later code replace the
 * parsed text fields and the success flag.
 */
package melnevex.lib.v3.reader.pdf.interactive;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import melnevex.lib.data.PageInfo;
import melnevex.lib.v3.data.PageFullInfo;

public class PListInfo {

	private static final String KEY_NAME = "NAME";
	private static final String KEY_PAGENAME = "PageName";
	private static final String KEY_HASSINGLECOVERPAGE = "HASSINGLECOVERPAGE";
	private static final String KEY_PAGES = "PAGES";
	private static final String KEY_TABLEOFCONTENTPAGENAME = "TABLEOFCONTENTPAGENAME";
	private static final String KEY_DESCRIPTION = "DESCRIPTION";

	private static final String KEY_ISSUCCESSFULLY = "ISSUCCESSFULLY";
	public static final int INVALID_POSITION = -99;

	private Map<String, PageInfo> _pages;

	private Map<String, Integer> _pageLinkName;
	private String _description;
	private String _name;
	private String _tableOfContentPageName;
	private boolean _hasSingleCorver;
	/**
	 * Stays false until setSuccessFully is called.
	 */
	private boolean _isSuccessfully;
	private int _pageCount;

	// keys are matched in upper case
	public PListInfo(Dict dict) {

		_pages = new HashMap<String, PageInfo>();
		_pageLinkName = new HashMap<String, Integer>();
		// Only top-level keys are upper-cased, so "Name" becomes "NAME". Keys inside PAGES keep
		// their case, which is why PageName is matched as written. Two keys that differ only in
		// case collapse into one. The caller's dictionary is changed in place.
		Map<String, PListObject> map = dict.getConfigMap();
		Map<String, PListObject> upper = new HashMap<String, PListObject>();

		for (Map.Entry<String, PListObject> entry : map.entrySet()) {
			upper.put(entry.getKey().toUpperCase(), entry.getValue());
		}
		dict.setConfigMap(upper);

		// Each of these keys must be present: a missing one gives null, and the call on it throws,
		// ending construction.
		_description = dict.getConfiguration(KEY_DESCRIPTION).getValue();
		_name = dict.getConfiguration(KEY_NAME).getValue();
		_tableOfContentPageName = dict.getConfiguration(KEY_TABLEOFCONTENTPAGENAME).getValue();
		_hasSingleCorver = dict.getConfigurationObject(KEY_HASSINGLECOVERPAGE).getType() == PListObjectType.TRUE;
		Dict pColl = (Dict) dict.getConfigurationObject(KEY_PAGES);

		Set<String> keySet = pColl.getConfigMap().keySet();

		// Counts every PAGES entry, including ones that are not dictionaries.
		_pageCount = keySet.size();
		// Each page's own name maps to its key, the page's index; a page that is not a dictionary
		// has no name of its own.
		for (String name : keySet) {
			PListObject page = pColl.getConfigurationObject(name);
			if (page != null && page.getType() == PListObjectType.DICT) {
				// Keys must be integer strings and each dictionary must have a PageName. With
				// PAGES {"0": {PageName: "cover"}, "3": {PageName: "toc"}}, the lookup maps cover
				// to 0 and toc to 3. A repeated name keeps whichever entry was iterated last.
				_pageLinkName.put(((Dict) page).getConfiguration(KEY_PAGENAME).getValue(), Integer.parseInt(name));
			}
		}
	}

	public boolean isSuccessfully() {
		return _isSuccessfully;
	}

	public int getPageCount() {
		return _pageCount;
	}

	public void setTableOfContentPageName(String tableOfContentPageName) {
		this._tableOfContentPageName = tableOfContentPageName;
	}

	public void setSuccessFully(boolean isSuccess) {
		this._isSuccessfully = isSuccess;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setDescription(String des) {
		this._description = des;
	}

	public String getDescription() {
		return _description;
	}

	public String getName() {
		return _name;
	}

	public String getTableOfContentPageName() {
		return this._tableOfContentPageName;
	}

	public boolean hasSingleCover() {
		return this._hasSingleCorver;
	}

	public int getSorcePageIndexFromPageName(String name) {
		try {
			// An unknown name makes get return null, and unboxing that null throws; the catch
			// turns it into INVALID_POSITION (-99).
			return this._pageLinkName.get(name);
		} catch (Exception e) {
		}
		return INVALID_POSITION;
	}

	public PageFullInfo getPage(int index) {
		return null;
	}
}
