// Stand-in for ActionBar-PullToRefresh 0.9's ActionBarPullToRefresh set-up (not served): from(activity)
// .allChildrenArePullable().listener(l).setup(layout) makes the layout refreshable and reports pulls
// to the listener.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public final class ActionBarPullToRefresh {

    private ActionBarPullToRefresh() {
    }

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static final class SetupWizard {
        private OnRefreshListener listener;

        public SetupWizard allChildrenArePullable() {
            return this;
        }

        public SetupWizard listener(OnRefreshListener refreshListener) {
            this.listener = refreshListener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(listener);
        }
    }
}
