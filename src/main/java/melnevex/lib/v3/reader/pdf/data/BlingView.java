/*
 * Immutable pair of an ImageView and a boolean flag, both fixed at construction and exposed only
 * through getters.
 */
package melnevex.lib.v3.reader.pdf.data;

import android.widget.ImageView;

public class BlingView
{

	private ImageView _view;
	private boolean _isBling;

	public BlingView( ImageView view, boolean isBling )
	{
		this._view = view;
		this._isBling = isBling;
	}

	public boolean isBling()
	{
		return _isBling;
	}

	public ImageView getImageView()
	{
		return _view;
	}

}
