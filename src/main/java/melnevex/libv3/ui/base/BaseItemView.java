/*
 * Abstract LinearLayout base for item views: subclasses take their data in bind(T) and redraw in
 * refresh().
 */
package melnevex.libv3.ui.base;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class BaseItemView<T> extends LinearLayout {
    public BaseItemView(Context context) {
        super(context);
    }

    protected abstract void refresh();
    public abstract void bind(T t);
}
