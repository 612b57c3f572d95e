package melnevex.libv3.ui.base.dialog;

import android.app.Activity;

/**
 * The message dialog shown while something loads.
 */
public class LoadingDialog extends MessageDialogHelper {

    public LoadingDialog(Activity activity) {
        super(activity);
    }
}
