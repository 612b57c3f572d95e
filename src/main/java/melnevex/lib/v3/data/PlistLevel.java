/*
 * Enums naming the keys at each plist nesting level, from the root through pages, insets and
 * widgets down to a widget's frame rectangle.
 */
package melnevex.lib.v3.data;

public class PlistLevel {
	public enum ROOTKEY{
		Description,Name,Pages,TableOfContentPageName,hasSingleCoverPage,isSuccuessFully
	}
	
	public enum PAGEKEY{
		Filename,PageInsets,PageName,Path,Widgets
	}
	
	public enum INSETKEY{
		Bottom,Left,Right,Top
	}
	
	public enum WIDGETKEY{
		ButtonStyle,Frame,FrameRect,TargetURL,VisualStyle,WidgetType
	}
	
	public enum FRAMERECTKEY{
		Height,Width,X,Y
	}
}
