/*
 * Builds a publication's top-level description from a parsed plist dictionary. The constructor
 * does all the work in one pass. It upper-cases the root keys, reads the name, description,
 * table-of-contents page name, cover flag and an optional default background colour, then turns
 * each PAGES entry into a PageFullInfo. Two maps are filled together: one from the page key to the
 * page, and one from the page name back to that key as a number. Readers then call getPage for a
 * key and getSorcePageIndexFromPageName for a name. The success flag is left false until
 * setSuccessFully is called.
 */
package melnevex.lib.data;

import android.graphics.Color;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PListInfo{
	
	private static final String KEY_ISSUCCESSFULLY="ISSUCCESSFULLY";
	
	private boolean _isSuccessfully;
	/**
	 * Sentinel returned for unknown page names. mBackgroundColor also holds it while no usable
	 * colour has been configured.
	 */
	public static final int INVALID_POSITION = -99;
	private static final String KEY_NAME="NAME";
	private static final String KEY_DESCRIPTION="DESCRIPTION";
	private static final String KEY_TABLEOFCONTENTPAGENAME="TABLEOFCONTENTPAGENAME";
	private static final String KEY_HASSINGLECOVERPAGE="HASSINGLECOVERPAGE";
	private static final String KEY_PAGES="PAGES";
	private static final String KEY_DEFAULTPAGE_BACKGROUND_COLOR = "DEFAULTPAGEBACKGROUNDCOLOR";
	/**
	 * Shared by every instance. It is created by the first constructor call and passed as the
	 * fallback for missing string keys, so a missing NAME, DESCRIPTION or TABLEOFCONTENTPAGENAME
	 * reads as an empty string.
	 */
	public static com.longevitysoft.android.xml.plist.domain.String DEFAULT_STRING;
	public static com.longevitysoft.android.xml.plist.domain.Integer DEFAULT_INTEGER;
	private String _name;
	private String _description;
	private String _tableOfContentPageName;
	private boolean _hasSingleCorver;
	/**
	 * Number of keys under PAGES, placeholder entries included; stays 0 when PAGES is absent.
	 */
	private int _pageCount;
	/**
	 * Starts equal to INVALID_POSITION, so isSupportBackgroundColor reports false until a colour
	 * is recognised.
	 */
	private int mBackgroundColor = -99;
	/**
	 * Keyed by the PAGES key string exactly as written in the plist, for example "3".
	 */
	private Map<String, PageFullInfo> _pages = new HashMap<String, PageFullInfo>();
	/**
	 * Page name to numeric PAGES key. If two pages share a name, the one the HashMap iteration
	 * visits last wins.
	 */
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
	
	
	/**
	 * Looks up Integer.toString(index). A page stored under "03" is therefore not found by
	 * getPage(3), even though its name maps to 3.
	 */
	public PageFullInfo getPage(int index) {
		return _pages.get(Integer.toString(index));
	}
	
	/**
	 * Placeholder pages are registered under names such as "(3)*", so they can be found by that
	 * form too.
	 */
	public int getSorcePageIndexFromPageName(String name){
		int index = INVALID_POSITION;
		try {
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
	
	public PListInfo(Dict dictRoot)
	{
		
		// The shared defaults are built only once, on the first construction; later instances
		// reuse the same objects.
		if(DEFAULT_STRING == null){
			DEFAULT_STRING = new com.longevitysoft.android.xml.plist.domain.String();
			DEFAULT_STRING.setValue("");
			
			DEFAULT_INTEGER = new com.longevitysoft.android.xml.plist.domain.Integer();
			DEFAULT_INTEGER.setValue(0);
		}
		
        // convert the root dictionary keys to upper case
        // so the case used for the keys does not matter
        Map<String, PListObject> rootDict = dictRoot.getConfigMap();
        Map<String, PListObject> rootDictCleaned = new HashMap<String, PListObject>();
        for (Map.Entry<String, PListObject> entry : rootDict.entrySet()) {
            rootDictCleaned.put(entry.getKey().toUpperCase(), entry.getValue());
        }
        // Only the root is rewritten; keys inside PAGES and inside each page keep their case. Root
        // keys that differ only in case collapse into one entry, and the later one in iteration
        // order wins.
        dictRoot.setConfigMap(rootDictCleaned);
        
        com.longevitysoft.android.xml.plist.domain.String defaultPageBackgroundColor = dictRoot.getConfigurationWithDefault(KEY_DEFAULTPAGE_BACKGROUND_COLOR, (com.longevitysoft.android.xml.plist.domain.String) null);
        if (defaultPageBackgroundColor != null) {
        	String colorString = defaultPageBackgroundColor.getValue();
	        if (colorString != null) {
		        // Any value containing "#" goes to Color.parseColor. That call throws
		        // IllegalArgumentException for a malformed value, and the exception leaves the
		        // constructor.
		        if (colorString.contains("#")) {
		        	mBackgroundColor = Color.parseColor(colorString);
		        } else {
		        	// Names are matched without regard to case, so "Black" becomes Color.BLACK. An
		        	// unrecognised name leaves mBackgroundColor at INVALID_POSITION.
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
		        		mBackgroundColor = Color.RED;
		        	}
		        }
	        }
        }

        _description = dictRoot.getConfigurationWithDefault(KEY_DESCRIPTION, DEFAULT_STRING).getValue();
        _name = dictRoot.getConfigurationWithDefault(KEY_NAME, DEFAULT_STRING).getValue();
        _tableOfContentPageName = dictRoot.getConfigurationWithDefault(KEY_TABLEOFCONTENTPAGENAME, DEFAULT_STRING).getValue();
        // The flag is true only for a plist <true/> value; any other type gives false.
        _hasSingleCorver = dictRoot.getConfigurationObject(KEY_HASSINGLECOVERPAGE).getType()==PListObjectType.TRUE;
        
        PListObject listPageValue = dictRoot.getConfigurationObject(KEY_PAGES);
        if (listPageValue != null) {
        	// PAGES must be a dictionary; any other type fails this cast.
        	Dict listPageDict = (Dict) listPageValue;
	        Set<String> pageSet = listPageDict.getConfigMap().keySet();
	        _pageCount = pageSet.size();
        	for (String key : pageSet) {
	        	PListObject pageValue = listPageDict.getConfigurationObject(key);
	        	if (pageValue == null || pageValue.getType() != PListObjectType.DICT) {
                    // not a dictionary: register a placeholder page
	        		PageFullInfo pageInfo = new PageFullInfo(key);
	        		_pages.put(key, pageInfo);
	        		// Integer.parseInt requires a decimal key, so a key like "abc" throws
	        		// NumberFormatException. For key "3" with a non-dictionary value, the page is
	        		// named "(3)*" and "(3)*" maps to 3.
	        		_pageLinkName.put(pageInfo.getPageName(), Integer.parseInt(key));
	        		continue;
	        	}
	        	Dict pageDict = (Dict) pageValue;
	        	// Here the page name comes from the page's own PageName entry rather than from the
	        	// key.
	        	PageFullInfo pageInfo = new PageFullInfo(pageDict);
	        	_pages.put(key, pageInfo);
	        	_pageLinkName.put(pageInfo.getPageName(), Integer.parseInt(key));
	        }
        }
    	
    }
	
	
	
	
}
