/*
 * Dialog fragment base that records whether it is showing: shown turns true after
 * show(FragmentManager, String), turns false in onDismiss, and is reported by isShown. Subclasses
 * implement three tracking hooks, while consumesKey returns false and onReset does nothing unless
 * overridden.
 */
package melnevex.libv3.ui.base.fragments;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * This is the dialog that contains the visibility tracker
 */
public abstract class VisibleDialogFragment extends DialogFragment {

    private boolean shown;

    public boolean isShown() {
        return shown;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        shown = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        shown = false;
    }

    public boolean consumesKey(int keyCode) {
        return false;
    }

    protected abstract void onTrackingStop();

    protected abstract void onTrackingResume();

    protected abstract void onTrackingPause();

    public void onReset() {

    }
}
