/*
 * Immutable bundle of a width, a height, a Drawable and a Bitmap, all passed to the constructor.
 * The sizes are stored as given, not measured from either image.
 */
package melnevex.lib.v3.reader.pdf.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class DrawableInfo
{
	public int getWidth()
	{
		return _width;
	}

	private int _width;

	private int _height;

	public int getHeight()
	{
		return _height;
	}

	public Drawable getDrawable()
	{
		return _drawable;
	}

	private Drawable _drawable;
	private Bitmap _bm;

	public Bitmap getBitmap()
	{
		return _bm;
	}

	public DrawableInfo( int width, int height, Drawable drawable, Bitmap bm )
	{
		this._width = width;
		this._height = height;
		this._drawable = drawable;
		this._bm = bm;
	}
}
