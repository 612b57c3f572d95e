package melnevex.lib.data;

import android.graphics.Color;

import com.longevitysoft.android.b.a.a.d_2;
import com.longevitysoft.android.b.a.a.g_2;
import com.longevitysoft.android.b.a.a.i_2;
import com.longevitysoft.android.b.a.a.j_2;
import com.longevitysoft.android.b.a.a.l_2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Page catalogue read from a property-list root dictionary: book-level fields, an optional default
 * page background colour, and pages keyed by their index string.
 */
public class PListInfo{
	
	private static final String KEY_ISSUCCESSFULLY="ISSUCCESSFULLY";
	
	private boolean _isSuccessfully;
	public static final int INVALID_POSITION = -99;
	private static final String KEY_NAME="NAME";
	private static final String KEY_DESCRIPTION="DESCRIPTION";
	private static final String KEY_TABLEOFCONTENTPAGENAME="TABLEOFCONTENTPAGENAME";
	private static final String KEY_HASSINGLECOVERPAGE="HASSINGLECOVERPAGE";
	private static final String KEY_PAGES="PAGES";
	private static final String KEY_DEFAULTPAGE_BACKGROUND_COLOR = "DEFAULTPAGEBACKGROUNDCOLOR";
	public static l_2 DEFAULT_STRING;
	public static g_2 DEFAULT_INTEGER;
	private String _name;
	private String _description;
	private String _tableOfContentPageName;
	private boolean _hasSingleCorver;
	private int _pageCount;
	/**
	 * Starts at INVALID_POSITION, so isSupportBackgroundColor() stays false until a colour value
	 * is recognised.
	 */
	private int mBackgroundColor = -99;
	private Map<String, PageFullInfo> _pages = new HashMap<String, PageFullInfo>();
	private Map<String, Integer> _pageLinkName = new HashMap<String, Integer>();

	public boolean isSuccessfully() {
		return _isSuccessfully;
	}


	public int getPageCount() {
		return _pageCount;
	}

	public void setTableOfContentPageName(String value){
		_tableOfContentPageName = value;
	}
	
	public void setSuccessFully(boolean value){
		_isSuccessfully = value;
	}
	
	public void setName(String value){
		_name = value;
	}
	
	public void setDescription(String description) {
		_description = description;
	}
	
	public String getDescription() {
		return _description;
	}
	
	public String getName(){
		return _name;
	}
	
	public String getTableOfContentPageName() {
		return _tableOfContentPageName;
	}
	
	public boolean hasSingleCover() {
		return _hasSingleCorver;
	}
	
	
	public PageFullInfo getPage(int index) {
		return _pages.get(Integer.toString(index));
	}
	
	/**
	 * Maps a page name back to the index key it was stored under; unknown names give
	 * INVALID_POSITION rather than throwing.
	 */
	public int getSorcePageIndexFromPageName(String name){
		int index = INVALID_POSITION;
		try {
			// Unboxing a null Integer for a missing name throws, which the catch turns into
			// INVALID_POSITION.
			index = _pageLinkName.get(name);
		} catch (Exception e) {// NullPointerException for an unknown name
			index = INVALID_POSITION;
		}
		return index;
	}
	
	public int getBackGroundColor()
	{
		return mBackgroundColor;
	}
	
	public boolean isSupportBackgroundColor()
	{
		return mBackgroundColor != INVALID_POSITION;
	}
	
	public PListInfo(d_2 dictRoot)
	{
		
		// The shared defaults are built once by the first instance and reused by every later one.
		if(DEFAULT_STRING == null){
			DEFAULT_STRING = new l_2();
			DEFAULT_STRING.a("");
			
			DEFAULT_INTEGER = new g_2();
			DEFAULT_INTEGER.a(0);
		}
		
        // convert the root dictionary keys to upper case
        // so the case used for the keys does not matter
        Map<String, i_2> rootDict = dictRoot.a();
        Map<String, i_2> rootDictCleaned = new HashMap<String, i_2>();
        for (Map.Entry<String, i_2> entry : rootDict.entrySet()) {
            rootDictCleaned.put(entry.getKey().toUpperCase(), entry.getValue());
        }
        // The upper-cased map replaces the original, so every lookup below must use the upper-case
        // KEY_ constants.
        dictRoot.a(rootDictCleaned);
        
        l_2 defaultPageBackgroundColor = (l_2) dictRoot.a(KEY_DEFAULTPAGE_BACKGROUND_COLOR, (l_2) null);
        if (defaultPageBackgroundColor != null) {
        	String colorString = defaultPageBackgroundColor.a();
	        if (colorString != null) {
		        // A value containing "#" goes to Color.parseColor, which throws
		        // IllegalArgumentException on a malformed string and aborts the constructor.
		        if (colorString.contains("#")) {
		        	mBackgroundColor = Color.parseColor(colorString);
		        } else {
		        	String c = colorString.toUpperCase();
		        	if (c.equals("BLACK")) {
		        		mBackgroundColor = Color.BLACK;
		        	} else if (c.equals("WHITE")) {
		        		mBackgroundColor = Color.WHITE;
		        	} else if (c.equals("BLUE")) {
		        		mBackgroundColor = Color.BLUE;
		        	} else if (c.equals("CYAN")) {
		        		mBackgroundColor = Color.CYAN;
		        	} else if (c.equals("GREEN")) {
		        		mBackgroundColor = Color.GREEN;
		        	} else if (c.equals("YELLOW")) {
		        		mBackgroundColor = Color.YELLOW;
		        	} else if (c.equals("GRAY")) {
		        		mBackgroundColor = Color.GRAY;
		        	} else if (c.equals("DARKGRAY") || c.equals("DKGRAY")) {
		        		mBackgroundColor = Color.DKGRAY;
		        	} else if (c.equals("MAGENTA")) {
		        		mBackgroundColor = Color.MAGENTA;
		        	} else if (c.equals("LTGRAY") || c.equals("LIGHTGRAY")) {
		        		mBackgroundColor = Color.LTGRAY;
		        	} else if (c.equals("RED")) {
		        		// An unrecognised colour name leaves mBackgroundColor at INVALID_POSITION.
		        		mBackgroundColor = Color.RED;
		        	}
		        }
	        }
        }

        _description = ((l_2)dictRoot.a(KEY_DESCRIPTION, DEFAULT_STRING)).a();
        _name = ((l_2)dictRoot.a(KEY_NAME, DEFAULT_STRING)).a();
        _tableOfContentPageName = ((l_2)dictRoot.a(KEY_TABLEOFCONTENTPAGENAME, DEFAULT_STRING)).a();
        // The cover flag key must be present; a missing key makes this call fail on null.
        _hasSingleCorver = dictRoot.a(KEY_HASSINGLECOVERPAGE).c()==j_2.TRUE;
        
        i_2 listPageValue = (i_2) dictRoot.a(KEY_PAGES);
        if (listPageValue != null) {
        	d_2 listPageDict = (d_2) listPageValue;
	        Set<String> pageSet = listPageDict.a().keySet();
	        // Counts every entry, placeholders included, so the count matches the number of keys.
	        _pageCount = pageSet.size();
        	for (String key : pageSet) {
	        	i_2 pageValue = listPageDict.a(key);
	        	if (pageValue == null || pageValue.c() != j_2.DICT) {
                    // not a dictionary: register a placeholder page
	        		PageFullInfo pageInfo = new PageFullInfo(key);
	        		_pages.put(key, pageInfo);
	        		// Page keys must be decimal integers or parseInt throws. A later page with the
	        		// same name overwrites the earlier index.
	        		_pageLinkName.put(pageInfo.getPageName(), Integer.parseInt(key));
	        		continue;
	        	}
	        	d_2 pageDict = (d_2) pageValue;
	        	PageFullInfo pageInfo = new PageFullInfo(pageDict);
	        	_pages.put(key, pageInfo);
	        	_pageLinkName.put(pageInfo.getPageName(), Integer.parseInt(key));
	        }
        }
    	
    }
	
	
	
	
}
