package com.ixvavel.gapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Swipe-to-refresh that starts only while its callback allows a refresh.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface CanRefreshCallback {
        boolean canRefresh();
    }

    private CanRefreshCallback canRefreshCallback;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanRefreshCallback(CanRefreshCallback callback) {
        this.canRefreshCallback = callback;
    }

    @Override
    public boolean canChildScrollUp() {
        if (canRefreshCallback != null && !canRefreshCallback.canRefresh()) {
            // reporting that the child can still scroll up keeps the refresh from starting
            return true;
        }
        return super.canChildScrollUp();
    }
}
