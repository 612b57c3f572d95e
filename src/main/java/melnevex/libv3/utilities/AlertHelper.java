package melnevex.libv3.utilities;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows a message in a plain dialog that an OK button closes.
 */
public class AlertHelper {

    private final Activity activity;

    public AlertHelper(Activity activity) {
        this.activity = activity;
    }

    public void show(String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
