package melnevex.lib.analytic;

import android.app.Activity;

import androidx.fragment.app.b_2;

import melnevex.lib.ui.dialog.DialogUtils;

public abstract class AnalyticsHostActivity extends AnalyticsFragment {

    private b_2 fragmentManager;


    public void setFragmentManager(b_2 fragmentManager) {

        this.fragmentManager = fragmentManager;
    }

    public void showHostFragment(Activity activity) {
        // The host fragment is dismissed through the stored manager. The activity argument is not
        // used.
        DialogUtils.dismissFragment(this.fragmentManager, false);
    }
}
