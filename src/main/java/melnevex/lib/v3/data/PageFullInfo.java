/*
 * Holds key names for a page entry that match the PAGEKEY, INSETKEY and WIDGETKEY constants in
 * PlistLevel, plus a page name and a four-slot inset array that starts at zero.
 */
package melnevex.lib.v3.data;

public class PageFullInfo {
	private static final String KEY_PAGENAME = "PageName";
	private static final String KEY_INSET = "PageInsets";
	private static final String KEY_TOP = "Top";
	private static final String KEY_BOTTOM = "Bottom";
	private static final String KEY_LEFT = "Left";
	private static final String KEY_RIGHT = "Right";
	private static final String KEY_WIDGETS = "Widgets";
	public static final String KEY_WIDGETTYPE = "WidgetType";
	private static final String KEY_PATH = "Path";
	private static final String KEY_FILENAME = "Filename";
	
	private String _pageName;
	private int[] _inset = new int[]{0,0,0,0};
}
