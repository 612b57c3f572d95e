/*
 * Keeps one shared reader theme: a mode, an Android color int pair and matching CSS fragments.
 * setToNightMode and setDefualtMode each rewrite all five fields together, so the int and CSS
 * values always agree. A new instance starts in default mode.
 */
package melnevex.lib.v3.reader.epub;

import android.graphics.Color;

public class ReaderEpubConfig {

	private int _mode;

	public final static int MODE_DEFUALT = 0;
	public final static int MODE_NIGHT = 1;

	/**
	 * Created eagerly and returned by getInstant, so all callers share one theme state.
	 */
	private static ReaderEpubConfig _instant = new ReaderEpubConfig();

	public static ReaderEpubConfig getInstant() {
		return _instant;
	}

	private int _fontSize;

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

		// rgb(240, 230, 208) is the same color as #F0E6D0 below: 240 is F0, 230 is E6 and 208 is
		// D0.
		_backgroundColor = Color.rgb(240, 230, 208);
		_txtBackgroundColor = " background-color: #F0E6D0;";
	}

	private int _color;
	private String _txtColor;

	public String getCssColor() {
		return _txtColor;
	}

	public int getColor() {
		return _color;
	}

	private int _backgroundColor;
	private String _txtBackgroundColor;

	public String getCssBackgroundColor() {
		return _txtBackgroundColor;
	}

	public int getBackgroundColor() {
		return _backgroundColor;
	}

	public ReaderEpubConfig() {
		setDefualtMode();
	}

}
