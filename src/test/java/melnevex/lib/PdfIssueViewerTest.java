package melnevex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.Servers;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.request.AppSession;

/** A PDF issue opened offline without its files on the device does not open the viewer: the reader is told it is missing. */
@RunWith(RobolectricTestRunner.class)
public class PdfIssueViewerTest {
    private Activity activity;

    @Before
    public void signInOffline() throws Exception {
        Servers.start();
        Servers.pointStoreApp(RuntimeEnvironment.getApplication());
        Servers.prepareDevice(RuntimeEnvironment.getApplication());
        AuthToken token = UserManager.getInstance().getRestClient().getAccountService()
                .createDevaAuthRequest("reader@example.com", "secret1", "test", "Android", "MELNEVEX_ANDROID_001")
                .loadDataFromNetwork().getData();
        UserManager.getInstance().setUser(new UserSession("reader@example.com"), token, true, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MagazineManager.getInstance().init(activity, new Handler(Looper.getMainLooper()));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private Intent openAndWait(MagazineIssueInfo issue) throws Exception {
        PdfIssueViewer viewer = new PdfIssueViewer(AppSession.getInstance().getStorage().getUserId(), activity, issue, null, false);
        MagazineManager.getInstance().openMagazine(viewer);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void issueWithoutItsFilesDoesNotOpen() throws Exception {
        assertNull(openAndWait(new MagazineIssueInfo("M2001-01")));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertEquals(activity.getString(R.string.offline_issue_missing_message), message.getText().toString());
    }
}
