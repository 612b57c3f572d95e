// Stand-in for ActionBar-PullToRefresh 0.9's OnRefreshListener (not served).
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    void onRefreshStarted(View view);
}
