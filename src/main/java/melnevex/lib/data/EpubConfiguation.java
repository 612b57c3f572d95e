/*
 * Holds the reader's colour theme in two forms for each colour: an Android colour int for native
 * views and a CSS declaration fragment for HTML content. Each setTo...Mode method overwrites the
 * mode and all four colour fields together, so the getters always describe a single theme. The
 * constructor applies the default mode, so every instance starts in a known state.
 */
package melnevex.lib.data;

import android.graphics.Color;

public class EpubConfiguation {

	public static final int MODE_DEFUALT = 0;
	public static final int MODE_NIGHT = 1;
	public static final int MODE_SEPIA = 2;

	private int _mode;

	private String _txtColor;
	private String _txtBackgroundColor;

	private int _fontSize;
	private int _color;
	private int _backgroundColor;
	/**
	 * Created when the class loads, so the shared instance starts in default mode.
	 */
	private static EpubConfiguation _instant = new EpubConfiguation();

	/**
	 * Returns the shared instance. The constructor is public, so any other instance keeps its own
	 * settings apart from this one.
	 */
	public static EpubConfiguation getInstant() {
		return _instant;
	}

	public EpubConfiguation() {
		setToDefaultMode();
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

	public void setToSepiaMode() {
		_mode = MODE_SEPIA;
		_color = Color.BLACK;
		_txtColor = " color:#000000; ";
		// Same colour as the CSS string below: 240, 230 and 208 are F0, E6 and D0 in hex.
		_backgroundColor = Color.rgb(240, 230, 208);
		_txtBackgroundColor = " background-color: #F0E6D0;";
	}

	public void setToDefaultMode() {
		_mode = MODE_DEFUALT;
		_color = Color.BLACK;
		_txtColor = " color:#000000;";
		_backgroundColor = Color.WHITE;
		_txtBackgroundColor = " background-color: #FFFFFF;";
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
