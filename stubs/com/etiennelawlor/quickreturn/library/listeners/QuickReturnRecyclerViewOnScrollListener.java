// Stand-in for QuickReturn's QuickReturnRecyclerViewOnScrollListener (not served): slides the footer
// out while a RecyclerView scrolls down and back in while it scrolls up, and passes scroll events on
// to extra listeners.
package com.etiennelawlor.quickreturn.library.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;

import java.util.ArrayList;
import java.util.List;

public class QuickReturnRecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {

    private final View footer;
    private final int footerHeight;
    private final boolean slideInWhenIdle;
    private final List<RecyclerView.OnScrollListener> extraListeners = new ArrayList<RecyclerView.OnScrollListener>();
    private float translation;

    private QuickReturnRecyclerViewOnScrollListener(Builder builder) {
        footer = builder.footer;
        footerHeight = builder.footerHeight;
        slideInWhenIdle = builder.slideInWhenIdle;
    }

    /** Adds a listener that also receives the scroll events. */
    public void registerExtraOnScrollListener(RecyclerView.OnScrollListener listener) {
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

        public Builder columnCount(int columnCount) {
            return this;
        }

        public QuickReturnRecyclerViewOnScrollListener build() {
            return new QuickReturnRecyclerViewOnScrollListener(this);
        }
    }
}
