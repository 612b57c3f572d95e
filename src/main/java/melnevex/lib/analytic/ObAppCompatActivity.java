/*
 * Base activity that owns one lazily created MultiAnalyticsTracker and drives it from the
 * lifecycle: start in onStart, flush in onResume, pause in onPause and stop in onStop. Subclasses
 * supply the Google Analytics screen name, which sendGoogleAnalytics sends, and restoreCore, which
 * runs on configuration changes the activity handles itself.
 */
package melnevex.lib.analytic;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.R;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.UserManager;

public abstract class ObAppCompatActivity extends AppCompatActivity {

    private boolean _isRefreshView = true;
    private MultiAnalyticsTracker _tracker;


    protected abstract String getGoogleAnalyticsScreenName();

    /**
     * Created on the first call with the device id and the session's tracking id as page info;
     * later calls return the same tracker.
     */
    public MultiAnalyticsTracker getTracker() {
        if (_tracker == null) {
            _tracker = new MultiAnalyticsTracker(this);
            _tracker.setPageInfo(StorageManager.deviceId, UserManager.getInstance().getTrackingIdFromSession());
        }
        return _tracker;
    }



    @Override
    protected void onStart() {
        super.onStart();
        getTracker().start();
    }

    @Override
    protected void onStop() {
        // Reads the field directly; it is already set because onStart calls getTracker, and
        // onStart runs before onResume, onPause and onStop.
        _tracker.stop();
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet(this);
    }

    @Override
    protected void onPause() {
        _tracker.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _tracker.flush();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Nothing in this class changes _isRefreshView from true, so restoreCore runs on every
        // such change.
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
        Tracker googleTracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        // The screen name is set before send so the screen-view hit carries it.
        googleTracker.setScreenName(getGoogleAnalyticsScreenName());
        googleTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
