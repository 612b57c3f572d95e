package melnevex.lib.v3.reader.pdf.interactive;

import com.longevitysoft.android.b.a.a.d_2;
import com.longevitysoft.android.b.a.a.i_2;
import com.longevitysoft.android.b.a.a.j_2;
import com.longevitysoft.android.b.a.a.l_2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import melnevex.lib.data.PageInfo;
import melnevex.lib.v3.data.PageFullInfo;

/**
 * Issue metadata read from a plist dictionary.
 */
public class PListInfo {

	private static final String KEY_NAME = "NAME";
	private static final String KEY_HASSINGLECOVERPAGE = "HASSINGLECOVERPAGE";
	private static final String KEY_PAGES = "PAGES";
	private static final String KEY_TABLEOFCONTENTPAGENAME = "TABLEOFCONTENTPAGENAME";
	private static final String KEY_DESCRIPTION = "DESCRIPTION";

	private static final String KEY_ISSUCCESSFULLY = "ISSUCCESSFULLY";
	/**
	 * Returned when a page name has no known index.
	 */
	public static final int INVALID_POSITION = -99;

	private Map<String, PageInfo> _pages;

	private Map<String, Integer> _pageLinkName;
	private String _description;
	private String _name;
	private String _tableOfContentPageName;
	private boolean _hasSingleCorver;
	private boolean _isSuccessfully;
	private int _pageCount;

	// keys are matched in upper case
	public PListInfo(d_2 dict) {

		_pages = new HashMap<String, PageInfo>();
		_pageLinkName = new HashMap<String, Integer>();
		// Top-level keys are rewritten in upper case so that the KEY_ constants match whatever
		// case the file used; only the top level is changed, not nested dictionaries.
		Map<String, i_2> map = dict.a();
		Map<String, i_2> upper = new HashMap<String, i_2>();

		for (Map.Entry<String, i_2> entry : map.entrySet()) {
			upper.put(entry.getKey().toUpperCase(), entry.getValue());
		}
		dict.a(upper);

		// Each of these keys must exist; a missing one throws NullPointerException out of the
		// constructor.
		_description = ((l_2) dict.b(KEY_DESCRIPTION)).a();
		_name = ((l_2) dict.b(KEY_NAME)).a();
		_tableOfContentPageName = ((l_2) dict.b(KEY_TABLEOFCONTENTPAGENAME)).a();
		_hasSingleCorver = dict.a(KEY_HASSINGLECOVERPAGE).c() == j_2.TRUE;
		d_2 pColl = (d_2) dict.a(KEY_PAGES);

		Set<String> keySet = pColl.a().keySet();

		// The page count is the number of entries in the PAGES dictionary.
		_pageCount = keySet.size();
		for (String name : keySet) {
			pColl.a(name);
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

	/**
	 * An unknown name gives null from the map, and unboxing it throws; that is caught and turned
	 * into INVALID_POSITION.
	 */
	public int getSorcePageIndexFromPageName(String name) {
		try {
			return this._pageLinkName.get(name);
		} catch (Exception e) {
		}
		return INVALID_POSITION;
	}

	public PageFullInfo getPage(int index) {
		return null;
	}
}
