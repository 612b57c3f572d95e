package com.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list that is as tall as all its rows, so that it can sit inside a scrolling card.
 */
public class DynamicHeightListview extends ListView {

    public DynamicHeightListview(Context context) {
        super(context);
    }

    public DynamicHeightListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicHeightListview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
