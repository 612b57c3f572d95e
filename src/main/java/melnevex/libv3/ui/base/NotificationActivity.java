/*
 * Opens the link carried in a push notification's Parse data payload and then closes itself.
 * onCreate reads the "com.parse.Data" extra as JSON, takes its "link" field and records the open
 * with ParseAnalytics. A link in the app's own scheme is saved in shared preferences and opens the
 * tab screen; any other link goes to the system through ACTION_VIEW, with a store page as fallback
 * for some schemes when nothing can handle it. The SpiceManager runs only while the activity is
 * visible.
 */
package melnevex.libv3.ui.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.parse.ParseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends FragmentActivity {
    public static final String PREFS_NAME = "my_prefs";

    private Uri linkUri;
    private SpiceManager spiceManager = new SpiceManager(
            JacksonSpringAndroidSpiceService.class);
    private String link = "";

    private static final String MELNEVEX_SCHEME = "melnevex";
    private static final String MELNEVEX_AIS_SCHEME = "melnevex.ais";

    private static final String AIS_SCHEME = "ais";

    private static final String ME_SCHEME = "me";

    private static final String MELNEVEX_APP_STORE_URL = "https://play.google.com/store/apps/details?id=com.example.storeapp&hl=en";

    private static final String ME_STORE_URL = "https://play.google.com/store/apps/details?id=com.example.socialapp&hl=en";

    private static final String MELNEVEX_STORE_URL = "https://play.google.com/store/apps/details?id=com.example.readerapp&hl=en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("gcm", "json receive ");
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        // A stored "willRead" of true skips all link handling; this return does not call finish().
        boolean willRead = settings.getBoolean("willRead", false);

        if (willRead)
            return;

        String jsonStr = "";
        if (getIntent().getExtras() != null) {
            jsonStr = getIntent().getExtras().getString("com.parse.Data");
            JSONObject jsonObj = null;
            try {


                if (jsonStr != null) {
                    jsonObj = new JSONObject(jsonStr);
                    Log.d("gcmactivity", "json " + jsonObj);
                    // getString throws JSONException when "link" is missing; link then keeps its
                    // initial empty string, so the activity finishes below, as it also does when
                    // the payload extra is absent.
                    link = jsonObj.getString("link");
                    ParseAnalytics.trackAppOpened(getIntent());
                }

            } catch (JSONException e) {
                Log.d("gcm", "jsoncovert error");
                e.printStackTrace();

            } catch (NullPointerException ne) {
                Log.d("gcm", "NullPointerException: " + ne.getMessage());
                return;
            }

            if (link == null) {

                finish();
            } else if (link != null && link.isEmpty()) {

                finish();
            } else {

                linkUri = Uri.parse(link);
                if (MELNEVEX_SCHEME.equals(linkUri.getScheme())) {

                    settings = getSharedPreferences(PREFS_NAME, 0);
                    SharedPreferences.Editor editor = settings.edit();
                    Log.d("gcmactivity", "link " + link);
                    // commit() writes synchronously, so the saved link and the cleared "willRead"
                    // flag are stored before FragmentTabs starts.
                    editor.putString("SCHEME_HISTORY", link);
                    editor.putBoolean("willRead", false);
                    editor.commit();

                    openFragmentTabs();
                } else {
                    openLinkExternally();
                }
                finish();
            }
        }

    }

    private void openLinkExternally() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(linkUri);
            startActivity(intent);

        } catch (ActivityNotFoundException ae) {
            Log.d("gcm", "No application can handle this request."
                    + "  Please install a webbrowser");
            ae.printStackTrace();
            // The fallback is chosen by scheme: "melnevex.ais" and "ais" share one store page,
            // "me" has its own, and any other scheme is only logged.
            if (MELNEVEX_AIS_SCHEME.equals(linkUri.getScheme())
                    || AIS_SCHEME.equals(linkUri.getScheme())) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(MELNEVEX_STORE_URL));
                startActivity(intent);

            } else if (ME_SCHEME.equals(linkUri.getScheme())) {
                // no app handles the link: open its store page instead
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(ME_STORE_URL));

                startActivity(intent);

            }
        }
    }

    private void openFragmentTabs() {
        Intent intent = new Intent(getApplicationContext(), FragmentTabs.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with shouldStop() in onStop, so the request service is bound only while the
        // activity is visible.
        spiceManager.start(this);
    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
