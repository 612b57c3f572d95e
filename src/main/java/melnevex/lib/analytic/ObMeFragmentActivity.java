/*
 * Base activity holding two lazily created trackers. A MultiAnalyticsTracker is driven through
 * start, pause, flush and stop. A MultiEventTracker gets a screen hook at each lifecycle step:
 * trackExplore on start, trackStore on resume, trackDetail on pause and trackLibrary on stop. The
 * activity observes the shared AnalyticEvents from onCreate until onDestroy, so subclasses receive
 * published events through update. Subclasses also supply the Google Analytics screen name and
 * restoreCore.
 */
package melnevex.lib.analytic;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Observer;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.R;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.UserManager;

public abstract class ObMeFragmentActivity extends AppCompatActivity implements Observer {

    private boolean _isRefreshView = true;
    private MultiAnalyticsTracker tracker;

    private MultiEventTracker trackerBuffet;

    /**
     * Created on the first call with the device id and the session tracking id as page info. Every
     * callback goes through the getters, so neither tracker depends on the order of calls.
     */
    public MultiEventTracker getTrackerBuffet() {
        if (trackerBuffet == null) {
            trackerBuffet = new MultiEventTracker(this);
            trackerBuffet.setPageInfo(StorageManager.deviceId, UserManager.getInstance().getTrackingIdFromSession());
        }
        return trackerBuffet;
    }


    public MultiAnalyticsTracker getTracker() {
        if (tracker == null) {
            tracker = new MultiAnalyticsTracker(this);
            tracker.setPageInfo(StorageManager.deviceId, UserManager.getInstance().getTrackingIdFromSession());
        }
        return tracker;
    }


    protected abstract String getGoogleAnalyticsScreenName();

    @Override
    protected void onStart() {
        super.onStart();
        getTrackerBuffet().trackExplore();
        getTracker().start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getTracker().stop();
        getTrackerBuffet().trackLibrary();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers for AnalyticEvents.publish; the Observable keeps a reference, so onDestroy
        // must remove it or the finished activity keeps being notified.
        AnalyticEvents.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {

        AnalyticEvents.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        getTracker().pause();
        getTrackerBuffet().trackDetail();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getTracker().flush();
        getTrackerBuffet().trackStore();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Always true here, so restoreCore runs on every handled configuration change.
        if (_isRefreshView == false) {
            return;
        }
        restoreData();
    }

    private void restoreData() {
        restoreCore();
    }

    protected abstract void restoreCore();

    private boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    protected void sendGoogleAnalytics() {
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        // The screen name must be set before send.
        mTracker.setScreenName(getGoogleAnalyticsScreenName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
