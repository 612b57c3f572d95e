// Stand-in for advrecyclerview's SimpleListDividerDecorator (the app is written against the old 0.x
// API, built on the support RecyclerView): draws the divider under each row, over the row's bottom
// edge when overlap is set, else below it.
package com.h6ah4i.android.widget.advrecyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SimpleListDividerDecorator extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final boolean overlap;
    private final int height;

    public SimpleListDividerDecorator(Drawable divider, boolean overlap) {
        this.divider = divider;
        this.overlap = overlap;
        this.height = divider != null ? Math.max(divider.getIntrinsicHeight(), 1) : 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, overlap ? 0 : height);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = overlap ? child.getBottom() - height : child.getBottom();
            int ty = (int) (child.getTranslationY() + 0.5f);
            divider.setBounds(child.getLeft(), top + ty, child.getRight(), top + height + ty);
            divider.draw(c);
        }
    }
}
