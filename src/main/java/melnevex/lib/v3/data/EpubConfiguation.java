/*
 * Keeps the reader's text and background colours both as Android colour ints and as CSS fragments,
 * switching them together between a default and a night scheme. A shared instance comes from
 * getInstant, and each new instance starts in default mode.
 */
package melnevex.lib.v3.data;

import android.graphics.Color;

public class EpubConfiguation {
	public static final int MODE_DEFUALT = 0;
	public static final int MODE_NIGHT = 1;

	private int _mode;
	private String _txtColor;
	private String _txtBackgroundColor;

	private int _color;
	private int _backgroundColor;

	private int _fontSize;
	private static EpubConfiguation _instant = new EpubConfiguation();

	public EpubConfiguation() {
		setDefualtMode();

	}

	public static EpubConfiguation getInstant() {
		return _instant;
	}

	public boolean isNightMode() {
		return _mode == MODE_NIGHT;
	}

	public void setToNightMode() {
		_mode = MODE_NIGHT;

		_color = Color.WHITE;
		_txtColor = " color:#ffffff; ";

		_backgroundColor = Color.BLACK;
		_txtBackgroundColor = " background-color: #000000;";
	}

	public void setDefualtMode() {
		_mode = MODE_DEFUALT;

		_color = Color.BLACK;
		_txtColor = " color:#000000;";

		// Color.rgb(240, 230, 208) is hex F0E6D0, the same colour as the CSS fragment.
		_backgroundColor = Color.rgb(240, 230, 208);
		_txtBackgroundColor = " background-color: #F0E6D0;";
	}

	public String getCssColor() {
		return _txtColor;
	}

	public int getColor() {
		return _color;
	}

	public String getCssBackgroundColor() {
		return _txtBackgroundColor;
	}

	public int getBackgroundColor() {
		return _backgroundColor;
	}

}
