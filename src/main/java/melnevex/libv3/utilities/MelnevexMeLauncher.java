package melnevex.libv3.utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import melnevex.lib.v3.config.MelnevexConfig;

/**
 * Opens an item that the user may read free with the "Me" subscription in the Me app, through its
 * {@code me://} scheme. Where no app handles the scheme, the title is shown as a notice instead.
 */
public class MelnevexMeLauncher {

    private final Activity activity;

    public MelnevexMeLauncher(Activity activity) {
        this.activity = activity;
    }

    public void open(String title, String code, int contentType) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Uri uri = Uri.parse(MelnevexConfig.SCHEME_ME + "content").buildUpon()
                .appendQueryParameter("code", code)
                .appendQueryParameter("type", String.valueOf(contentType))
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, title, Toast.LENGTH_SHORT).show();
        }
    }
}
