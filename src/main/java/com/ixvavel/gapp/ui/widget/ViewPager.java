package com.ixvavel.gapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The reader's page pager; PageChangeListener lets a listener override only the callbacks it
 * needs.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class PageChangeListener extends SimpleOnPageChangeListener {
    }
}
