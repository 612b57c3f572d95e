/*
 * Dialog fragment base that tracks whether it is showing. show(FragmentManager, String) sets the
 * flag and onDismiss clears it. Subclasses must supply setupViews, bindData and setupListeners.
 */
package melnevex.libv3.helpshift;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public abstract class TrackedDialogFragment extends DialogFragment {
  private boolean showing;

  public boolean isShowing() {
    return showing;
  }

  @Override public void show(FragmentManager manager, String tag) {
    super.show(manager, tag);

    showing = true;
  }

  @Override public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);

    showing = false;
  }

  public boolean shouldHandleKey(int keyCode) {
    return false;
  }

    protected abstract void setupViews();

    protected abstract void bindData();

    protected abstract void setupListeners();

    public void onRefresh() {
    }

}
