/*
 * Base for widgets built from plist dictionaries. The constructor chooses which dictionary feeds
 * the Button and reads the visual style. Subclasses then set _widgetType and decide through
 * verifyWidget when isComplete, read by isReady, becomes true. The static helpers turn
 * brace-wrapped, comma-separated plist strings into Android colours and rectangles.
 */
package melnevex.lib.data.ui;

import android.graphics.Color;
import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;

import melnevex.lib.data.PageInfo;

abstract public class WidgetInfo {
	public static final int VIRTUAL_STYLE_UNDERLINE     = 0;
	public static final int VIRTUAL_STYLE_NO_BORDER     = 1;
	public static final int VIRTUAL_STYLE_REDIANBORDER  = 2;
	public static final int VIRTUAL_STYLE_NONE			= -1;

	private static final String BUTTON = "Button";
	private static final String WIDGET_TYPE = "WidgetType";
	private static final String FRAME = "Frame";

	private static final String VISTUALSTYLE = "VisualStyle";

	protected WidgetType _widgetType;
	protected Button _button;
	/**
	 * Set by subclasses, either in their constructors or in verifyWidget.
	 */
	protected boolean isComplete;
	protected int _virtualStyle ;
	

	public WidgetInfo(){
		
	}
	public WidgetInfo(Dict props) {
		Dict buttonProps	= (Dict) props.getConfigurationObject(BUTTON);	
		com.longevitysoft.android.xml.plist.domain.String stringprop		= props.getConfiguration(FRAME);
	
		// The nested Button dictionary is used only when it exists and the top level has no Frame.
		// Otherwise the whole dictionary is passed with the flag true.
		if(buttonProps == null) {
			_button = new Button(props, true);
		}else {
			if(stringprop != null) {
				_button = new Button(props, true);
			}else {
				_button = new Button(buttonProps, false);
			}
		}   
		
		com.longevitysoft.android.xml.plist.domain.Integer intProp	= props.getConfigurationInteger(VISTUALSTYLE);
		if(intProp != null) {
			_virtualStyle = intProp.getValue();
		}else {
			// A missing key gives -1, which no other VIRTUAL_STYLE constant uses.
			_virtualStyle =  VIRTUAL_STYLE_NONE ;
		}
	}



	/**
	 * 
	 * @return type of WidgetType
	 */
	public WidgetType getWidgetType() {
		return _widgetType;
	}

	public Button getButtonProterty() {
		return _button;
	}

	public boolean isReady() {
		return isComplete;
	}
	
	public int getVirtualStyle(){
		return _virtualStyle;
	}

	/**
	 * Expects four components from 0 to 1 in the order R, G, B, A. For example "{1,0.5,0,1}" gives
	 * R 255, G 127 (truncated), B 0, A 255. Fewer than four parts throws
	 * ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
	 */
	public static int stringToIntColor(String string){
		string = removeBucket(string);
		String[] rgba = string.split(",");
		int R = (int)(Float.parseFloat(rgba[0]) * 255);
		int G = (int)(Float.parseFloat(rgba[1]) * 255);
		int B = (int)(Float.parseFloat(rgba[2]) * 255);
		int A = (int)(Float.parseFloat(rgba[3]) * 255);

		int ColorResult = Color.argb(A, R, G, B);

		return ColorResult;
	}
	/**
	 * Turns origin and size into left, top, right and bottom by adding the width to x and the
	 * height to y.
	 */
	public static RectF stringToRectF(String string){
		string = removeBucket(string);
		String[] rectPro = string.split(",");

		float x = Float.parseFloat(rectPro[0]);
		float y = Float.parseFloat(rectPro[1]);
		float w = Float.parseFloat(rectPro[2]) + x;
		float h = Float.parseFloat(rectPro[3]) + y;

		RectF dest = new RectF(x, y, w, h);

		return dest;

	}

	/**
	 * Strips every brace, so nested groups such as "{{1,2},{3,4}}" flatten to "1,2,3,4" for
	 * splitting.
	 */
	public static String removeBucket(String s){
		return s.replace("{", "").replace("}", "");
	}

	public abstract void verifyWidget(PageInfo pageInfo) ;
	
}
