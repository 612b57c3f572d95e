/*
 * Static helpers that show a toast, show or dismiss a dialog, or dismiss a dialog fragment, acting
 * only when the objects involved are present and usable. Any exception is swallowed, so a failure
 * is silent to the caller.
 */
package melnevex.lib.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

public class DialogUtils {

    public static void showToast(Activity activity, String message, int length) {
        try {
            if (activity != null && !activity.isFinishing() && message != null)
                Toast.makeText(activity, message, length).show();
        } catch (Exception e) {
        }
    }

    /**
     * This overload also skips a finishing activity, while the Context overloads only check for
     * null. Which overload runs depends on the declared type of the argument.
     */
    public static void showDialog(Activity activity, Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing() && activity != null && !activity.isFinishing())
                dialog.show();
        } catch (Exception e) {
        }
    }

    public static void showDialog(Context context, Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing() && context != null)
                dialog.show();
        } catch (Exception e) {
        }
    }

    public static void dismissDialog(Activity activity, Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing())
                dialog.dismiss();
        } catch (Exception e) {
        }
    }

    public static void dismissDialog(Context context, Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing() && context != null)
                dialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Skips a fragment that has no activity or whose activity is finishing. allowingStateLoss
     * selects dismissAllowingStateLoss, for calls made after state has been saved.
     */
    public static void dismissFragment(DialogFragment fragment, boolean allowingStateLoss) {
        try {
            if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                if (allowingStateLoss) {
                    fragment.dismissAllowingStateLoss();
                } else {
                    fragment.dismiss();
                }
            }
        } catch (Exception e) {
        }
    }
}
