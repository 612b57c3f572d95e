package melnevex.lib.data.ui;

import android.graphics.Color;
import android.graphics.RectF;

import com.longevitysoft.android.b.a.a.d_2;
import com.longevitysoft.android.b.a.a.g_2;
import com.longevitysoft.android.b.a.a.i_2;
import com.longevitysoft.android.b.a.a.j_2;
import com.longevitysoft.android.b.a.a.l_2;

/**
 * Old books read only the frame and icon visibility, and their frame colour is fixed to cyan.
 * Newer books read the full style set with defaults.
 */
public class Button
{
	private static final String ISTOGGLEBUTTON = "IsToggleButton";
	private static final String ICONVISIBLE = "IconVisible";
	private static final String BACKGROUNDCOLOR = "BackgroundColor";
	private static final String BACKGROUNDINTERACTABLE = "BackgroundInteractable";
	private static final String PUSHBACKGROUNDCOLOR = "PushedBackgroundColor";
	private static final String FRAMESTYLE = "FrameStyle";
	private static final String FRAME = "Frame";
	private static final String FRAME_COLOR = "FrameColor";
	private static final String PUSHEDEFFECTENABLED = "PushedEffectEnabled";
	private static final String BUTTON = "Button";
	private static final String ICONUSERINTERACTIVE = "IconUserInteractive";
	private static final String ICONANCHOR = "IconAnchor";

	private RectF _frame;
	private boolean _iconvisible;
	private int _frameColor;
	private boolean _backgroundInteractable;
	private int _pushBackgroundColor;
	private boolean _pushEffectEnabled;

	private enum AnchorGravity {
		Top_Left,
		Top_Center,
		Top_Right,
		Center_Left,
		Center,
		Center_Right,
		Bottom_Left,
		Bottom_Center,
		Bottom_Right
	}

	public static final int FRAME_STYLE_UNDERLINE = 0;
	public static final int FRAME_STYLE_NO_BORDER = 1;
	public static final int FRAME_STYLE_REDIANBORDER = 2;

	private int _frameStyle;
	private int _backgroundColor;

	private boolean _iconUserInteractive;
	private AnchorGravity _anchorGravity;

	private boolean _isToggleButton;

	public Button(d_2 dict, boolean isOldBook)
	{
		_frame = new RectF();
		_iconvisible = true;

		if (isOldBook) {

			try {
				// An unparsable or missing frame becomes an empty rectangle.
				_frame = WidgetInfo.stringToRectF(dict.b(FRAME).a());
			} catch	(Exception e){
				_frame = new RectF(0,0,0,0);
			}
			j_2 type;
			i_2 i = dict.a(ICONVISIBLE);
			if (i != null) {
				type = (j_2) i.c();
				_iconvisible = (type == j_2.TRUE);
			}

			// an embedded button dictionary overrides the icon visibility
			d_2 button = (d_2) dict.a(BUTTON);
			if (button != null) {
				i = button.a(ICONVISIBLE);
				if (i != null) {
					type = (j_2) i.c();
					_iconvisible = (type == j_2.TRUE);
				}
			}

			_frameColor = Color.CYAN;

		}
		else {
			try {
				_frame = WidgetInfo.stringToRectF(dict.b(FRAME).a());
			} catch (Exception e) {
				_frame = new RectF(0, 0, 0, 0);
			}
			g_2 frameStyle = dict.c(FRAMESTYLE);
			if(frameStyle != null) {
				_frameStyle = frameStyle.a();
			} else {
				_frameStyle = FRAME_STYLE_UNDERLINE;
			}

			// Only non-underline styles read "FrameColor", which must then be present, or the call
			// fails.
			if (_frameStyle != FRAME_STYLE_UNDERLINE) {
				_frameColor = WidgetInfo.stringToIntColor(dict.b(FRAME_COLOR).a());
			} else {
				_frameColor = Color.CYAN;
			}

			l_2 color = dict.b(BACKGROUNDCOLOR);
			if (color == null) {
				// When no colour is given, the background is fully transparent.
				_backgroundColor = Color.argb(0, 0, 0, 0);
			} else {
				_backgroundColor = WidgetInfo.stringToIntColor(color.a());
			}

			i_2 bool = dict.a(BACKGROUNDINTERACTABLE);
			if (bool == null) {
				_backgroundInteractable = false;
			} else {
				_backgroundInteractable = (bool.c() == j_2.TRUE);
			}

			color = dict.b(PUSHBACKGROUNDCOLOR);
			if (color == null) {
				// When no colour is given, the pushed background defaults to opaque yellow.
				_pushBackgroundColor = Color.rgb(255, 255, 0);
			} else {
				_pushBackgroundColor = WidgetInfo.stringToIntColor(color.a());
			}

			j_2 type;
			i_2 i;

			i = dict.a(ICONVISIBLE);
			if (i != null) {
				type = i.c();
				_iconvisible = (type == j_2.TRUE);
			}

			i = dict.a(PUSHEDEFFECTENABLED);
			if(i == null) {
				_pushEffectEnabled = false;
			}
			else {
				type = i.c();
				_pushEffectEnabled = (type == j_2.TRUE);
			}

			i = dict.a(ISTOGGLEBUTTON);
			if(i == null) {
				_isToggleButton = false;
			}
			else{
				type = i.c();
				_isToggleButton = (type == j_2.TRUE);
			}

			i = dict.a(ICONUSERINTERACTIVE);
			// The icon is interactive by default when the key is absent.
			if(i == null) {
				_iconUserInteractive = true;
			} else {
				type = i.c();
				_iconUserInteractive = (type == j_2.TRUE);
			}

			l_2 anchorStr = dict.b(ICONANCHOR);
			if(anchorStr == null) {
				_anchorGravity = AnchorGravity.Center;
			} else {
				_anchorGravity = stringToGravity(anchorStr.a());
			}
		}

	}

	/**
	 * This expects "vertical,horizontal", for example "top, right" gives Top_Right. Any vertical
	 * value other than top or bottom is treated as centre. Input without a comma throws on
	 * list[1].
	 */
	private AnchorGravity stringToGravity( String val ) {
		AnchorGravity gravity;
		// The brackets are stripped before val is split.
		val = WidgetInfo.removeBucket(val);
		String[] list = val.split(",");
		list[0] = list[0].trim();
		list[1] = list[1].trim();

		if (list[0].equals("top")) {
			if (list[1].equals("left")) {
				gravity = AnchorGravity.Top_Left;
			} else if ( list[1].equals("right")) {
				gravity = AnchorGravity.Top_Right;
			} else {
				gravity = AnchorGravity.Top_Center;
			}
		} else if (list[0].equals("bottom")) {
			if (list[1].equals("left")) {
				gravity = AnchorGravity.Bottom_Left;
			} else if ( list[1].equals("right")) {
				gravity = AnchorGravity.Bottom_Right;
			} else {
				gravity = AnchorGravity.Bottom_Center;
			}
		} else {
			if (list[1].equals("left")) {
				gravity = AnchorGravity.Center_Left;
			} else if ( list[1].equals("right")) {
				gravity = AnchorGravity.Center_Right;
			} else {
				gravity = AnchorGravity.Center;
			}
		}
		return gravity;
	}

	public RectF getFrame() {
		return _frame;
	}

	public int getFrameStyle() {
		return _frameStyle;
	}

	public int getFrameColor() {
		return _frameColor;
	}

	public int getBackgroundColor() {
		return _backgroundColor;
	}

	public boolean isBackgroundInteractable() {
		return _backgroundInteractable;
	}

	public int getPushBackgroundColor() {
		return _pushBackgroundColor;
	}

	public boolean isPushEffectEnabled() {
		return _pushEffectEnabled;
	}

	public boolean isToggleButton() {
		return _isToggleButton;
	}

	public boolean isIconVisible() {
		return _iconvisible;
	}

	public boolean isIconUserInteract() {
		return _iconUserInteractive;
	}
}
