/*
 * Describes a button's look and behaviour through getters over a frame rectangle, a frame style,
 * frame, background and pushed colours, and flags for interaction, toggling, push effect and icon
 * visibility. The string constants are the plist key names for these properties. A private helper
 * maps a two-part anchor string onto one of nine gravity cells.
 */
package melnevex.lib.v3.reader.pdf.data;

import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;

public class Button
{
	/**
	 * Frame styles are plain int codes 0, 1 and 2, as returned by getFrameStyle.
	 */
	public static final int FRAME_STYLE_UNDERLINE = 0;
	public static final int FRAME_STYLE_NO_BORDER = 1;
	public static final int FRAME_STYLE_REDIANBORDER = 2;
	
	private static final String ICONUSERINTERACTIVE = "IconUserInteractive";
	private static final String ISTOGGLEBUTTON = "IsToggleButton";
	private static final String PUSHEDEFFECTENABLED = "PushedEffectEnabled";
	private static final String BACKGROUNDINTERACTABLE = "BackgroundInteractable";
	private static final String PUSHBACKGROUNDCOLOR = "PushedBackgroundColor";
	private static final String BACKGROUND_COLOR = "BackgroundColor";
	private static final String FRAME_COLOR = "FrameColor";
	private static final String FRAMESTYLE = "FrameStyle";
	private static final String FRAME = "Frame";
	private static final String ICONVISIBLE = "IconVisible";
	private static final String ICONANCHOR = "IconAnchor";
	private static final String BUTTON = "Button";
	
	private RectF _frame = new RectF();
	private int _frameStyle;
	private int _frameColor;
	private int _backgroundColor;
	private boolean _backgroundInteractable;
	private int _pushBackgroundColor;
	private boolean _pushEffectEnabled;
	private boolean _isToggleButton;
	private boolean _iconUserInteractive;
	/**
	 * Icon visibility starts true, while the other flags start false and the colours start at 0.
	 */
	private boolean _iconvisible = true;

	private enum AnchorGravity
	{
		Top_Left, Top_Center, Top_Right, Center_Left, Center, Center_Right, Bottom_Left, Bottom_Center, Bottom_Right
	};

	private AnchorGravity _anchorGravity;

	public Button( Dict buttonJSON, boolean edit )
	{
	}

	private AnchorGravity stringToGravity( String g )
	{

		WidgetInfo.removeBucket( g );
		// The string must contain at least one comma, because anchor[1] is read below and a value
		// with no comma splits into a one-element array.
		String[] anchor = g.split( "," );
		anchor[ 0 ] = anchor[ 0 ].trim();
		anchor[ 1 ] = anchor[ 1 ].trim();
		// The first part picks the row ("top", "bottom", anything else the centre row) and the
		// second picks the column the same way with "left" and "right". For example, "top, right"
		// trims to "top" and "right" and gives Top_Right, while "middle, x" gives Center. Matching
		// is case-sensitive.
		if ( anchor[ 0 ].equals( "top" ) )
		{
			if ( anchor[ 1 ].equals( "left" ) )
			{
				return AnchorGravity.Top_Left;
			}
			else if ( anchor[ 1 ].equals( "right" ) )
			{
				return AnchorGravity.Top_Right;
			}
			else
			{
				return AnchorGravity.Top_Center;
			}
		}
		else if ( anchor[ 0 ].equals( "bottom" ) )
		{
			if ( anchor[ 1 ].equals( "left" ) )
			{
				return AnchorGravity.Bottom_Left;
			}
			else if ( anchor[ 1 ].equals( "right" ) )
			{
				return AnchorGravity.Bottom_Right;
			}
			else
			{
				return AnchorGravity.Bottom_Center;
			}
		}
		else
		{
			if ( anchor[ 1 ].equals( "left" ) )
			{
				return AnchorGravity.Center_Left;
			}
			else if ( anchor[ 1 ].equals( "right" ) )
			{
				return AnchorGravity.Center_Right;
			}
			else
			{
				return AnchorGravity.Center;
			}
		}
	}

	/**
	 * Returns the field itself, so a caller that changes the RectF changes this button's frame.
	 */
	public RectF getFrame()
	{
		return _frame;
	}

	public int getFrameStyle()
	{
		return _frameStyle;
	}

	public int getFrameColor()
	{
		return _frameColor;
	}

	public int getBackgroundColor()
	{
		return _backgroundColor;
	}

	public boolean isBackgroundInteractable()
	{
		return _backgroundInteractable;
	}

	public int getPushBackgroundColor()
	{
		return _pushBackgroundColor;
	}

	public boolean isPushEffectEnabled()
	{
		return _pushEffectEnabled;
	}

	public boolean isToggleButton()
	{
		return _isToggleButton;
	}

	public boolean isIconVisible()
	{
		return _iconvisible;
	}

	public boolean isIconUserInteract()
	{
		return _iconUserInteractive;
	}
}
