// Stand-in for QuickReturn's QuickReturnListViewOnScrollListener (not served): slides the footer out
// while a list scrolls down and back in while it scrolls up, and passes scroll events on to extra
// listeners.
package com.etiennelawlor.quickreturn.library.listeners;

import android.view.View;
import android.widget.AbsListView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;

import java.util.ArrayList;
import java.util.List;

public class QuickReturnListViewOnScrollListener implements AbsListView.OnScrollListener {

    private final View footer;
    private final int footerHeight;
    private final boolean slideInWhenIdle;
    private final List<AbsListView.OnScrollListener> extraListeners = new ArrayList<AbsListView.OnScrollListener>();
    private int lastScrollY;
    private float translation;

    private QuickReturnListViewOnScrollListener(Builder builder) {
        footer = builder.footer;
        footerHeight = builder.footerHeight;
        slideInWhenIdle = builder.slideInWhenIdle;
    }

    /** Adds a listener that also receives the scroll events. */
    public void registerExtraOnScrollListener(AbsListView.OnScrollListener listener) {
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
    public static class Builder {
        private View footer;
        private int footerHeight;
        private boolean slideInWhenIdle;

        public Builder(QuickReturnViewType type) {
        }

        public Builder footer(View footerView) {
            this.footer = footerView;
            return this;
        }

        public Builder isSnappable(boolean slideInWhenIdle) {
            this.slideInWhenIdle = slideInWhenIdle;
            return this;
        }

        public Builder minFooterTranslation(int footerHeight) {
            this.footerHeight = footerHeight;
            return this;
        }

        public QuickReturnListViewOnScrollListener build() {
            return new QuickReturnListViewOnScrollListener(this);
        }
    }
}
