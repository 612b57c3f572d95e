/*
 * Pairs an ImageView with a boolean bling flag. Both are set once in the constructor and are only
 * read afterwards.
 */
package melnevex.lib.data.ui;

import android.widget.ImageView;

public class BlingView {
    private boolean _isBling;
    private ImageView _view;

    public BlingView(ImageView view, boolean isBling) {
        _view = view;
        _isBling = isBling;
    }

    public boolean isBling() {
        return _isBling;
    }

    public ImageView getImageView() {
        return _view;
    }
}
