/*
 * Gives subclasses a FrameLayout of their own to fill through addContentView, and on a
 * configuration change swaps that frame for a fresh one and asks the subclass to refill it via
 * onContentRebuilt. Because the instance is retained, the frame and the two lazily built trackers
 * outlive the activity that created them. Lifecycle callbacks forward only to trackers that a
 * getter has already built. From onCreate to onDestroy the fragment observes AnalyticEvents, so
 * concrete subclasses must supply update().
 */
package melnevex.lib.analytic;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.Observer;

import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.UserManager;

/**
 * Analytics enabled fragment whose content can be rebuilt on configuration change.
 * <p/>
 * When rebuilt, it gets an entirely new content view.
 */
public abstract class AnalyticsFragment2 extends Fragment implements Observer {

    private FrameLayout contentFrame;
    private boolean rebuildOnConfigChange = true;

    /**
     * Both stay null until their getters run; the lifecycle callbacks skip a null tracker, so
     * nothing is tracked unless a subclass asks for it.
     */
    private MultiAnalyticsTracker lifecycleTracker;
    private MultiEventTracker sessionTracker;

    public AnalyticsFragment2() {
        setRetainInstance(true);
    }

    /**
     * Needs an attached activity for getActivity(); the application context is passed so the
     * cached tracker does not pin an activity that the retained fragment outlives.
     */
    public MultiAnalyticsTracker getLifecycleTracker() {
        if (lifecycleTracker == null) {
            lifecycleTracker = new MultiAnalyticsTracker(getActivity().getApplicationContext());
            lifecycleTracker.setPageInfo(StorageManager.deviceId, UserManager.getInstance().getTrackingIdFromSession());
        }
        return lifecycleTracker;
    }

    protected MultiEventTracker getSessionTracker() {
        if (sessionTracker == null) {
            sessionTracker = new MultiEventTracker(getActivity().getApplicationContext());
            sessionTracker.setPageInfo(StorageManager.deviceId, UserManager.getInstance().getTrackingIdFromSession());
        }
        return sessionTracker;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (lifecycleTracker != null) {
            lifecycleTracker.start();
        }
        if (sessionTracker != null) {
            sessionTracker.trackExplore();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (lifecycleTracker != null) {
            lifecycleTracker.stop();
        }
        if (sessionTracker != null) {
            sessionTracker.trackLibrary();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticEvents.getInstance().addObserver(this);

        // Retention is applied again unless the saved state holds a "retain" value of false, and
        // any exception from setRetainInstance is ignored so creation goes on.
        boolean retainFragment = true;
        if (savedInstanceState != null && savedInstanceState.containsKey("retain")) {
            retainFragment = savedInstanceState.getBoolean("retain");
        }
        if (retainFragment) {
            try {
                setRetainInstance(true);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        AnalyticEvents.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (lifecycleTracker != null) {
            lifecycleTracker.pause();
        }
        if (sessionTracker != null) {
            sessionTracker.trackDetail();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifecycleTracker != null) {
            lifecycleTracker.flush();
        }
        if (sessionTracker != null) {
            sessionTracker.trackStore();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained instance can still hold a frame from an earlier view hierarchy, so it is
        // detached before an empty frame replaces it; subclasses must add their content again
        // after each onCreateView.
        if (contentFrame != null) {
            ViewGroup parent = (ViewGroup) contentFrame.getParent();
            if (parent != null) {
                parent.removeView(contentFrame);
            }
        }
        contentFrame = new FrameLayout(getActivity());
        return contentFrame;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reached only when the activity handles the change itself rather than being recreated.
        if (!rebuildOnConfigChange) {
            return;
        }
        rebuildContentFrame();
    }

    /**
     * Whether this fragment should rebuild itself on configuration change
     *
     * @param b true to rebuild the content view
     */
    public void setRebuildOnConfigChange(boolean b) {
        this.rebuildOnConfigChange = b;
    }

    private void rebuildContentFrame() {
        // don't rebuild until first onCreateView() called
        if (contentFrame == null) {
            return;
        }

        ViewGroup parent = (ViewGroup) contentFrame.getParent();
        // not attached to a container, nothing to rebuild
        if (parent == null) {
            return;
        }
        // The new frame is appended as the parent's last child, and only then is onContentRebuilt
        // called so the subclass can refill it.
        parent.removeView(contentFrame);
        contentFrame = new FrameLayout(getActivity());
        parent.addView(contentFrame);
        onContentRebuilt();
    }

    protected abstract void onContentRebuilt();

    /**
     * Targets the current frame, so it must follow onCreateView; views added earlier are dropped
     * with the old frame on a rebuild.
     */
    protected void addContentView(View view) {
        contentFrame.addView(view);
    }

}
