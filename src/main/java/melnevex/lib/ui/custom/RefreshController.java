/*
 * Configures a SwipeRefreshLayout and tracks whether a swipe-started refresh is in progress. A
 * swipe calls the Resettable listener once, shows a short toast and arms a 20 second timeout that
 * stops the spinner. The refreshing flag blocks a second reset until setRefreshing(false),
 * stopRefreshing or that timeout clears it. All spinner changes go through the layout's post queue
 * via the two shared runnables.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class RefreshController {
    private static final int MIN_REFRESH_DURATION = 250;
    private Context context;
    private boolean refreshing;
    private SwipeRefreshLayout refreshLayout;
    private Runnable startRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLayout.setRefreshing(true);
        }
    };
    private Runnable stopRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLayout.setRefreshing(false);
        }
    };
    private Resettable listener;

    public RefreshController(final Context context, final SwipeRefreshLayout refreshLayout, final Resettable listener) {
        this.context = context;
        this.refreshLayout = refreshLayout;
        this.listener = listener;
        this.setupRefreshLayout();
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return this.refreshLayout;
    }

    private void setupRefreshLayout() {
        // The holo colors exist only from API 14, so older devices get plain dark and gray tones.
        if (Build.VERSION.SDK_INT >= 14) {
            this.refreshLayout.setColorSchemeResources(new int[]{android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light});
        }
        else {
            this.refreshLayout.setColorSchemeResources(new int[]{android.R.color.background_dark, android.R.color.darker_gray, android.R.color.background_dark, android.R.color.darker_gray});
        }
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no listener the flag is never set, so every swipe shows the toast and arms
                // another timeout.
                if (listener != null) {
                    if (refreshing) {
                        return;
                    }
                    listener.reset();
                    refreshing = true;
                }
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(context, "Updating...", 0).show();
                // Stop the indicator if the refresh is still running after a timeout
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Does nothing when the spinner has already stopped; the other stop paths
                        // clear the flag themselves.
                        if (!refreshLayout.isRefreshing()) {
                            return;
                        }
                        refreshLayout.post(stopRefreshRunnable);
                        refreshing = false;
                        if (context == null) {
                            return;
                        }
                    }
                }, 20000L);
            }
        });
    }

    /**
     * Showing the spinner also arms a 60 second timeout that hides it, but unlike the swipe
     * timeout it leaves the refreshing flag set. Hiding posts the stop runnable and clears the
     * flag, so the next swipe can reset again.
     */
    public void setRefreshing(final boolean enabled) {
        if (enabled) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!refreshLayout.isRefreshing()) {
                        return;
                    }
                    refreshLayout.setRefreshing(false);
                }
            }, 60000L);
        }
        if (enabled) {
            this.refreshLayout.post(this.startRefreshRunnable);
        }
        else {
            this.refreshLayout.post(this.stopRefreshRunnable);
            this.refreshing = false;
        }
    }

    /**
     * Does nothing when there is no layout or the spinner is already stopped, and in that case the
     * refreshing flag keeps its value.
     */
    public void stopRefreshing(final boolean flag) {
        if (this.refreshLayout == null) {
            return;
        }
        if (this.refreshLayout.isRefreshing()) {
            this.refreshLayout.post(this.stopRefreshRunnable);
            this.refreshing = false;
        }
    }
}
