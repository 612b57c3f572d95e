/*
 * Reads a button's look and behaviour from a plist dictionary in one constructor and exposes the
 * results through getters. The isOldBook flag chooses between two layouts. The old layout reads
 * only the frame and the icon visibility, fixes the frame colour at cyan and leaves every other
 * field at its Java default. The new layout reads the frame style, the colours, the interaction
 * flags and the icon anchor, each with an explicit default. Frames, colours and anchor text are
 * parsed by static helpers on WidgetInfo.
 */
package melnevex.lib.data.ui;

import android.graphics.Color;
import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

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

	/**
	 * Nine icon anchor positions, each a vertical part combined with a horizontal part, produced
	 * by stringToGravity.
	 */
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

	/**
	 * Values of the FrameStyle key. Only UNDERLINE gets special handling here: it uses a fixed
	 * cyan frame colour instead of reading FrameColor.
	 */
	public static final int FRAME_STYLE_UNDERLINE = 0;
	public static final int FRAME_STYLE_NO_BORDER = 1;
	public static final int FRAME_STYLE_REDIANBORDER = 2;

	private int _frameStyle;
	private int _backgroundColor;

	private boolean _iconUserInteractive;
	private AnchorGravity _anchorGravity;

	private boolean _isToggleButton;

	public Button(Dict dict, boolean isOldBook)
	{
		// Defaults set before either layout is read: an empty frame, and icons visible unless a
		// key says otherwise.
		_frame = new RectF();
		_iconvisible = true;

		if (isOldBook) {

			try {
				// Any failure, including a missing Frame key, gives an empty rectangle at the
				// origin.
				_frame = WidgetInfo.stringToRectF(dict.getConfiguration(FRAME).getValue());
			} catch	(Exception e){
				_frame = new RectF(0,0,0,0);
			}
			PListObjectType type;
			// The top-level IconVisible is read first. Once the key is present, only a TRUE entry
			// counts as visible.
			PListObject i = dict.getConfigurationObject(ICONVISIBLE);
			if (i != null) {
				type = (PListObjectType) i.getType();
				_iconvisible = (type == PListObjectType.TRUE);
			}

			// an embedded button dictionary overrides the icon visibility
			Dict button = (Dict) dict.getConfigurationObject(BUTTON);
			if (button != null) {
				i = button.getConfigurationObject(ICONVISIBLE);
				if (i != null) {
					type = (PListObjectType) i.getType();
					_iconvisible = (type == PListObjectType.TRUE);
				}
			}

			// The old layout reads no frame colour, so cyan is used. The frame style stays 0,
			// which equals FRAME_STYLE_UNDERLINE.
			_frameColor = Color.CYAN;

		}
		else {
			try {
				_frame = WidgetInfo.stringToRectF(dict.getConfiguration(FRAME).getValue());
			} catch (Exception e) {
				_frame = new RectF(0, 0, 0, 0);
			}
			com.longevitysoft.android.xml.plist.domain.Integer frameStyle = dict.getConfigurationInteger(FRAMESTYLE);
			if(frameStyle != null) {
				_frameStyle = frameStyle.getValue();
			} else {
				_frameStyle = FRAME_STYLE_UNDERLINE;
			}

			// Any other style requires a FrameColor entry. Without it, getValue is called on null
			// and the exception leaves the constructor.
			if (_frameStyle != FRAME_STYLE_UNDERLINE) {
				_frameColor = WidgetInfo.stringToIntColor(dict.getConfiguration(FRAME_COLOR).getValue());
			} else {
				_frameColor = Color.CYAN;
			}

			com.longevitysoft.android.xml.plist.domain.String color = dict.getConfiguration(BACKGROUNDCOLOR);
			if (color == null) {
				// With no BackgroundColor the colour is fully transparent black, which is the int
				// 0.
				_backgroundColor = Color.argb(0, 0, 0, 0);
			} else {
				_backgroundColor = WidgetInfo.stringToIntColor(color.getValue());
			}

			PListObject bool = dict.getConfigurationObject(BACKGROUNDINTERACTABLE);
			if (bool == null) {
				_backgroundInteractable = false;
			} else {
				_backgroundInteractable = (bool.getType() == PListObjectType.TRUE);
			}

			color = dict.getConfiguration(PUSHBACKGROUNDCOLOR);
			if (color == null) {
				// With no PushedBackgroundColor the colour is opaque yellow, 0xFFFFFF00.
				_pushBackgroundColor = Color.rgb(255, 255, 0);
			} else {
				_pushBackgroundColor = WidgetInfo.stringToIntColor(color.getValue());
			}

			PListObjectType type;
			PListObject i;

			i = dict.getConfigurationObject(ICONVISIBLE);
			if (i != null) {
				type = i.getType();
				_iconvisible = (type == PListObjectType.TRUE);
			}

			// The pushed effect and the toggle behaviour are off unless their entries are TRUE.
			i = dict.getConfigurationObject(PUSHEDEFFECTENABLED);
			if(i == null) {
				_pushEffectEnabled = false;
			}
			else {
				type = i.getType();
				_pushEffectEnabled = (type == PListObjectType.TRUE);
			}

			i = dict.getConfigurationObject(ISTOGGLEBUTTON);
			if(i == null) {
				_isToggleButton = false;
			}
			else{
				type = i.getType();
				_isToggleButton = (type == PListObjectType.TRUE);
			}

			i = dict.getConfigurationObject(ICONUSERINTERACTIVE);
			if(i == null) {
				// Unlike the other flags, icon interaction defaults to true when the key is
				// absent.
				_iconUserInteractive = true;
			} else {
				type = i.getType();
				_iconUserInteractive = (type == PListObjectType.TRUE);
			}

			com.longevitysoft.android.xml.plist.domain.String anchorStr = dict.getConfiguration(ICONANCHOR);
			if(anchorStr == null) {
				// Without an IconAnchor entry the icon is centred.
				_anchorGravity = AnchorGravity.Center;
			} else {
				_anchorGravity = stringToGravity(anchorStr.getValue());
			}
		}

	}

	/**
	 * Maps an anchor string of the form vertical, horizontal to a gravity. The first word picks
	 * the row (top, bottom, or center for anything else) and the second picks the column (left,
	 * right, or center for anything else). For example, "top, right" gives Top_Right, "middle,
	 * left" gives Center_Left, and "Top, Left" gives Center because matching is case-sensitive.
	 * Text with no comma throws, because list[1] does not exist.
	 */
	private AnchorGravity stringToGravity( String val ) {
		AnchorGravity gravity;
		// The brackets are stripped before val is split.
		val = WidgetInfo.removeBucket(val);
		String[] list = val.split(",");
		// Trimming removes the space after the comma, so "top, left" still matches "left".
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

	/**
	 * Stays 0, which is UNDERLINE, for old-layout buttons.
	 */
	public int getFrameStyle() {
		return _frameStyle;
	}

	public int getFrameColor() {
		return _frameColor;
	}

	/**
	 * 0 for old-layout buttons, which never read a background colour.
	 */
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

	/**
	 * False for old-layout buttons, since only the new layout sets this field.
	 */
	public boolean isIconUserInteract() {
		return _iconUserInteractive;
	}
}
