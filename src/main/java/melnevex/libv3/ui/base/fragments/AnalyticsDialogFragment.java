/*
 * Base for dialog fragments that use a frameless dialog style, a themed window background, custom
 * back-key handling and analytics. getTracker creates the MultiAnalyticsTracker lazily, and the
 * tracker then follows the lifecycle: started in onStart, flushed in onResume, paused in onPause
 * and stopped in onStop. Until getTracker has been called once, those lifecycle hooks skip it.
 * Subclasses supply getScreenName, which trackScreen sends as a screen view through the
 * application's Google Analytics tracker.
 */
package melnevex.libv3.ui.base.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.MultiAnalyticsTracker;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.libv3.R;

/**
 * This is the basic class for showing a Dialog Fragment.
 */
public abstract class AnalyticsDialogFragment extends VisibleDialogFragment {

    protected abstract String getScreenName();

    private MultiAnalyticsTracker tracker;

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can be null when no dialog was created, and the window can be null too, so the
        // background is only set when both exist.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.dialogBackground)));
        }
        if (tracker != null) {
            tracker.start();
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

                // Only the key release is handled. Returning true consumes it, so the dialog's own
                // key handling does not run and dismissOnBack decides what happens, while other
                // keys fall through with false.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // To dismiss the dialog
                    dismissOnBack();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (tracker != null) {
            tracker.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tracker != null) {
            tracker.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tracker != null) {
            tracker.flush();
        }
    }

    protected void dismissOnBack() {
        this.dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // setStyle only takes effect before the dialog is created, so both show overloads apply it
        // before delegating.
        setStyle(STYLE_NO_FRAME, R.style.dialogStyle);
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        setStyle(STYLE_NO_FRAME, R.style.dialogStyle);
        return super.show(transaction, tag);
    }

    protected void trackScreen() {
        // Requires the host application to be an AnalyticsApplication; any other Application class
        // makes this cast throw.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        Tracker tracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(getScreenName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public MultiAnalyticsTracker getTracker() {
        // The tracker is built once and tagged with the device id and the session's tracking id as
        // they are at that moment; later calls do not re-apply them.
        if (tracker == null) {
            tracker = new MultiAnalyticsTracker(getActivity().getApplicationContext());
            tracker.setPageInfo(StorageManager.deviceId, UserManager.getInstance().getTrackingIdFromSession());
        }
        return tracker;
    }
}
