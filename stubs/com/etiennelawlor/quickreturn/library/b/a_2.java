// Stand-in for QuickReturn's QuickReturnListViewOnScrollListener (not served; the code names it
// com.etiennelawlor.quickreturn.library.b.a_2): slides the footer out while a list scrolls down and
// back in while it scrolls up, and passes scroll events on to extra listeners.
package com.etiennelawlor.quickreturn.library.b;

import android.view.View;
import android.widget.AbsListView;

import com.etiennelawlor.quickreturn.library.a.b_2;

import java.util.ArrayList;
import java.util.List;

public class a_2 implements AbsListView.OnScrollListener {

    private final View footer;
    private final int footerHeight;
    private final boolean slideInWhenIdle;
    private final List<AbsListView.OnScrollListener> extraListeners = new ArrayList<AbsListView.OnScrollListener>();
    private int lastScrollY;
    private float translation;

    private a_2(a_3 builder) {
        footer = builder.footer;
        footerHeight = builder.footerHeight;
        slideInWhenIdle = builder.slideInWhenIdle;
    }

    /** Adds a listener that also receives the scroll events. */
    public void a(AbsListView.OnScrollListener listener) {
        extraListeners.add(listener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsListView.OnScrollListener l : extraListeners) {
            l.onScrollStateChanged(view, scrollState);
        }
        if (slideInWhenIdle && scrollState == SCROLL_STATE_IDLE && footer != null) {
            translation = 0;
            footer.animate().translationY(0);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsListView.OnScrollListener l : extraListeners) {
            l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        View first = view.getChildAt(0);
        if (first == null || footer == null) {
            return;
        }
        int scrollY = firstVisibleItem * first.getHeight() - first.getTop();
        int delta = scrollY - lastScrollY;
        lastScrollY = scrollY;
        translation = Math.max(0, Math.min(footerHeight, translation + delta));
        footer.setTranslationY(translation);
    }

    /** Builder: view type, footer view, idle slide-in, footer height. */
    public static class a_3 {
        private View footer;
        private int footerHeight;
        private boolean slideInWhenIdle;

        public a_3(b_2 type) {
        }

        public a_3 b(View footerView) {
            this.footer = footerView;
            return this;
        }

        public a_3 a(boolean slideInWhenIdle) {
            this.slideInWhenIdle = slideInWhenIdle;
            return this;
        }

        public a_3 b(int footerHeight) {
            this.footerHeight = footerHeight;
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
