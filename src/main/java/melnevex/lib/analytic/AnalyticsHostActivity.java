/*
 * Keeps the DialogFragment last passed to setFragmentManager, and showHostFragment dismisses that
 * dialog through DialogUtils with false as the second argument.
 */
package melnevex.lib.analytic;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

import melnevex.lib.ui.dialog.DialogUtils;

public abstract class AnalyticsHostActivity extends AnalyticsFragment {

    private DialogFragment fragmentManager;


    public void setFragmentManager(DialogFragment fragmentManager) {

        this.fragmentManager = fragmentManager;
    }

    public void showHostFragment(Activity activity) {
        DialogUtils.dismissFragment(this.fragmentManager, false);
    }
}
