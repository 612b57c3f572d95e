/*
 * ViewPager that lets a TouchImageView child keep a horizontal drag while the image can still
 * scroll, before the pager turns the page.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ExtendedViewPager extends ViewPager {
    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // dx is negated to match ViewPager's own check, which tests children with -dx; returning
        // true stops the pager from intercepting the drag.
        if (v instanceof TouchImageView) {
            return ((TouchImageView) v).canScrollImage(-dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
