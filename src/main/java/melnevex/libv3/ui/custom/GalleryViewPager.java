/*
 * A Gallery whose fling and touch-down overrides pass every call straight to the Gallery's own
 * handling, so it scrolls like a plain Gallery.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GalleryViewPager extends Gallery {
    public GalleryViewPager(Context context) {
        this(context, null);
    }

    public GalleryViewPager(Context context, AttributeSet atts) {
        this(context, atts, 0);
    }

    /**
     * Both shorter constructors end here, with a null attribute set or a zero default style.
     */
    public GalleryViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return super.onFling(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return super.onDown(arg0);
    }
}
