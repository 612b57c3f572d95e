package melnevex.libv3.ui.base.dialog;

import android.app.Activity;

/**
 * The message dialog shown while something loads; dismiss closes it.
 */
public class LoadingDialog extends MessageDialogHelper {

    public LoadingDialog(Activity activity) {
        super(activity);
    }

    public void dismiss() {
        hide();
    }
}
