package melnevex.libv3.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the phone's dialler with a number filled in (the support line); the user places the call.
 */
public class ActionLauncher {

    private final Activity activity;

    public ActionLauncher(Activity activity) {
        this.activity = activity;
    }

    public void launch(String phoneNumber) {
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phoneNumber == null ? "" : phoneNumber)));
        try {
            activity.startActivity(dial);
        } catch (ActivityNotFoundException e) {
            // no dialler on this device
        }
    }
}
