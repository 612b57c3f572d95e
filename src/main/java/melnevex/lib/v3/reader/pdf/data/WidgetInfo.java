/*
 * Base for interactive page widgets read from a plist dictionary. The constructor picks the
 * dictionary that describes the button and reads the visual style. Subclasses set the widget type
 * and decide readiness in verifyWidget, which isReady then reports. Static helpers turn
 * brace-and-comma strings into colours and rectangles.
 */
package melnevex.lib.v3.reader.pdf.data;

import android.graphics.Color;
import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;

import melnevex.lib.data.PageInfo;

public abstract class WidgetInfo {
	protected WidgetType _widgetType;
	private static final String WIDGET_TYPE = "WidgetType";
	private static final String BUTTON = "Button";
	private static final String FRAME = "Frame";

	private static final String VISTUALSTYLE = "VisualStyle";
	public static final int VIRTUAL_STYLE_UNDERLINE = 0;
	public static final int VIRTUAL_STYLE_NO_BORDER = 1;
	public static final int VIRTUAL_STYLE_REDIANBORDER = 2;
	public static final int VIRTUAL_STYLE_NONE = -1;
	protected int _virtualStyle;// -1:NONE, 0:Underline, 1:noborder,2:red
								// tranlusentBorder
	protected Button _button;
	protected boolean isComplete;

	public WidgetInfo(Dict dict) {
		Dict buttonDict = (Dict) dict.getConfigurationObject(BUTTON);
		// A top-level Frame wins over a nested Button dictionary.
		if (buttonDict == null || dict.getConfiguration(FRAME) != null) {
			_button = new Button(dict, true);
		} else {
			_button = new Button(buttonDict, false);
		}
		com.longevitysoft.android.xml.plist.domain.Integer style = dict.getConfigurationInteger(VISTUALSTYLE);
		// A missing VisualStyle becomes VIRTUAL_STYLE_NONE (-1).
		_virtualStyle = style != null ? style.getValue() : VIRTUAL_STYLE_NONE;
	}

	/**
	 * Leaves _button null and _virtualStyle at 0, which equals VIRTUAL_STYLE_UNDERLINE.
	 */
	public WidgetInfo() {
	}

	public WidgetType getWidgetType() {
		return _widgetType;
	}

	public Button getButtonProterty() {
		return _button;
	}

	public abstract void verifyWidget(PageInfo info);

	public boolean isReady() {
		return isComplete;
	}

	public int getVirtualStyle() {
		return _virtualStyle;
	}

	public static String removeBucket(String s) {
		return s.replace("{", "").replace("}", "");
	}

	/**
	 * Expects at least four fractions in red, green, blue, alpha order, each scaled by 255 and
	 * truncated: "{1,0.5,0,1}" gives a=255, r=255, g=127, b=0.
	 */
	public static int stringToIntColor(String colorString) {
		colorString = removeBucket(colorString);
		String[] l = colorString.split(",");
		float f_r = Float.parseFloat(l[0]);
		float f_g = Float.parseFloat(l[1]);
		float f_b = Float.parseFloat(l[2]);
		float f_a = Float.parseFloat(l[3]);
		int r = (int) (f_r * 255);
		int g = (int) (f_g * 255);
		int b = (int) (f_b * 255);
		int a = (int) (f_a * 255);
		return Color.argb(a, r, g, b);
	}

	/**
	 * Expects origin then size: "{{10,20},{100,50}}" becomes "10,20,100,50" and then the rectangle
	 * left 10, top 20, right 110, bottom 70.
	 */
	public static RectF stringToRectF(String frameString) {
		frameString = removeBucket(frameString);
		String[] l = frameString.split(",");

		float x = Float.parseFloat(l[0]);
		float y = Float.parseFloat(l[1]);
		float w = Float.parseFloat(l[2]);
		float h = Float.parseFloat(l[3]);

		return new RectF(x, y, x + w, y + h);
	}
}
