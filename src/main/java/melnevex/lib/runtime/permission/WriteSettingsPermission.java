package melnevex.lib.runtime.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The right to change system settings (the readers set the screen brightness). It is granted
 * on its own settings page, not through a permission dialog.
 */
public class WriteSettingsPermission {

    private final Activity activity;

    public WriteSettingsPermission(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(activity);
    }

    /** Opens the system page where the app can be allowed to change settings. */
    public void request() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            new PermissionRequest(activity, null, PermissionRequest.SETTINGS_PERMISSIONS).request();
        }
    }
}
