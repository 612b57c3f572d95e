// Stand-in for QuickReturn's QuickReturnRecyclerViewOnScrollListener (not served; the code names it
// com.etiennelawlor.quickreturn.library.b.b_2): slides the footer out while a RecyclerView scrolls
// down and back in while it scrolls up, and passes scroll events on to extra listeners.
package com.etiennelawlor.quickreturn.library.b;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class b_2 extends RecyclerView.OnScrollListener {

    private final View footer;
    private final int footerHeight;
    private final boolean slideInWhenIdle;
    private final List<RecyclerView.OnScrollListener> extraListeners = new ArrayList<RecyclerView.OnScrollListener>();
    private float translation;

    private b_2(a_2 builder) {
        footer = builder.footer;
        footerHeight = builder.footerHeight;
        slideInWhenIdle = builder.slideInWhenIdle;
    }

    /** Adds a listener that also receives the scroll events. */
    public void a(RecyclerView.OnScrollListener listener) {
        extraListeners.add(listener);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        for (RecyclerView.OnScrollListener l : extraListeners) {
            l.onScrollStateChanged(recyclerView, newState);
        }
        if (slideInWhenIdle && newState == RecyclerView.SCROLL_STATE_IDLE && footer != null) {
            translation = 0;
            footer.animate().translationY(0);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        for (RecyclerView.OnScrollListener l : extraListeners) {
            l.onScrolled(recyclerView, dx, dy);
        }
        if (footer == null) {
            return;
        }
        translation = Math.max(0, Math.min(footerHeight, translation + dy));
        footer.setTranslationY(translation);
    }

    /** Builder: view type, footer view, idle slide-in, footer height, column count. */
    public static class a_2 {
        private View footer;
        private int footerHeight;
        private boolean slideInWhenIdle;

        public a_2(com.etiennelawlor.quickreturn.library.a.b_2 type) {
        }

        public a_2 b(View footerView) {
            this.footer = footerView;
            return this;
        }

        public a_2 a(boolean slideInWhenIdle) {
            this.slideInWhenIdle = slideInWhenIdle;
            return this;
        }

        public a_2 b(int footerHeight) {
            this.footerHeight = footerHeight;
            return this;
        }

        public a_2 c(int columnCount) {
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }
}
