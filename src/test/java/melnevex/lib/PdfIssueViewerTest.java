package melnevex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import host.Servers;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.files.LibraryFiles;
import melnevex.lib.request.AppSession;
import melnevex.lib.v3.utils.SharedPreferenceUtils;

/**
 * A PDF issue opened offline without its files on the device does not open the viewer: the reader is told it is missing.
 * Online, a download that finishes is recorded complete; one that fails leaves the content not downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfIssueViewerTest {
    private Activity activity;

    @Before
    public void signInOffline() throws Exception {
        Servers.signInReader(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MagazineManager.getInstance().init(activity, new Handler(Looper.getMainLooper()));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @After
    public void stopReaders() {
        MagazineManager.getInstance().stopAll();
        DownloadQueue.getInstance().clearAll();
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

    /**
     * Opens the reader's issue (no listener) with the network on, then keeps it on or drops it, and runs the looper until the
     * download reaches the state; 10 s at most.
     */
    private PdfIssueViewer openOnline(MagazineIssueInfo issue, boolean staysOnline, BaseIssue.DownloadState state) throws Exception {
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        melnevex.libv3.utilities.LibraryDownloadUtils.initialize(activity, null);
        PdfIssueViewer viewer = new PdfIssueViewer(AppSession.getInstance().getStorage().getUserId(), activity, issue, null, false);
        MagazineManager.getInstance().openMagazine(viewer);
        if (!staysOnline) {
            shadowOf(network).setActiveNetworkInfo(null);
        }
        for (int i = 0; i < 500 && viewer.getState() != state; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return viewer;
    }

    @Test
    public void aDownloadedIssueIsRecordedComplete() throws Exception {
        openOnline(new MagazineIssueInfo("M2002-01"), true, BaseIssue.DownloadState.Finished);
        assertTrue(SharedPreferenceUtils.isDownloadComplete(activity, "M2002-01", ContentFormat.PDF));
    }

    /** The network drops as an issue with a page missing opens again: the download fails, and the content is not marked downloaded. */
    @Test
    public void aFailedDownloadLeavesTheContentNotDownloaded() throws Exception {
        openOnline(new MagazineIssueInfo("M2002-01"), true, BaseIssue.DownloadState.Finished);
        stopReaders();
        new File(LibraryFiles.getPdfDirectory("M2002-01"), "page_2.ob").delete();
        MagazineIssueInfo issue = new MagazineIssueInfo("M2002-01");
        PdfIssueViewer viewer = openOnline(issue, false, BaseIssue.DownloadState.Failed);
        assertEquals(BaseIssue.DownloadState.Failed, viewer.getState());
        assertFalse(issue.isDownloadedContent());
    }
}
