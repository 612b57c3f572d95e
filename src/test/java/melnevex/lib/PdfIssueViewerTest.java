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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import host.Servers;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.request.AppSession;
import melnevex.lib.ui.ObViewerMainView;
import melnevex.lib.v3.utils.FileUtils;

/** A PDF issue already on the device opens in the viewer, from the files the loaders read. */
@RunWith(RobolectricTestRunner.class)
public class PdfIssueViewerTest {
    private static final String CODE = "M2002-01";
    private Activity activity;

    @Before
    public void signInOffline() throws Exception {
        Servers.start();
        Servers.pointStoreApp(RuntimeEnvironment.getApplication());
        AuthToken token = UserManager.getInstance().getRestClient().getAccountService()
                .createDevaAuthRequest("reader@example.com", "secret1", "test", "Android", "MELNEVEX_ANDROID_001")
                .loadDataFromNetwork().getData();
        UserManager.getInstance().setUser(new UserSession("reader@example.com"), token, true, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MagazineManager.getInstance().init(activity, new Handler(Looper.getMainLooper()));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** plist.ob (page names and insets) and the encrypted page list, beside the pages, their backgrounds and thumbnails. */
    private void makeIssue(MagazineIssueInfo issue, int pages) throws Exception {
        String key = AppSession.getInstance().getStorage().getUserId();
        StringBuilder plist = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
                + "<key>Name</key><string>Spring</string><key>HasSingleCoverPage</key><true/><key>Pages</key><dict>");
        StringBuilder list = new StringBuilder("{\"d\":[");
        File dir = FileUtils.getMagazineNewStorePathObBuffet(issue, ContentFormat.PDF);
        for (int i = 0; i < pages; i++) {
            plist.append("<key>").append(i).append("</key><dict><key>PageName</key><string>").append(i + 1)
                    .append("</string><key>PageInsets</key><dict><key>Left</key><integer>0</integer><key>Top</key><integer>0</integer>"
                            + "<key>Right</key><integer>0</integer><key>Bottom</key><integer>0</integer></dict></dict>");
            File page = new File(dir, "page_" + i + ".pdf");
            write(page, "%PDF-1.4\n".getBytes("UTF-8"));
            write(PdfIssueViewer.getBgFile(page), AppUtils.encrypt(new byte[]{1, 2, 3}, false));
            write(PdfIssueViewer.getThumbnailFile(page), new byte[]{1});
            list.append(i == 0 ? "" : ",").append("{\"PresentationPageIndex\":").append(i).append(",\"SourcePageIndex\":").append(i)
                    .append(",\"FilePath\":\"").append(page.getPath()).append("\"}");
        }
        write(new File(FileUtils.getIssueMetaDir(ContentFormat.PDF, CODE, key), "plist.ob"), (plist + "</dict></dict></plist>").getBytes("UTF-8"));
        write(new File(FileUtils.getIssueMetaDir(ContentFormat.PDF, CODE, UserManager.getInstance().getSession().getAccount().getUserId()), "pagelist.ob"),
                AppUtils.encrypt((list + "]}").getBytes("UTF-8"), true));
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
    public void downloadedIssueOpensInTheViewer() throws Exception {
        MagazineIssueInfo issue = new MagazineIssueInfo(CODE);
        makeIssue(issue, 3);
        Intent intent = openAndWait(issue);
        assertEquals(ObViewerMainView.class.getName(), intent.getComponent().getClassName());
        ObViewerMainView viewer = Robolectric.buildActivity(ObViewerMainView.class, intent).setup().get();
        assertEquals(3, viewer.getPageCount());
        viewer.turnPage(1);
        assertEquals(1, viewer.getCurrentPage());
    }

    @Test
    public void issueWithoutItsFilesDoesNotOpen() throws Exception {
        assertNull(openAndWait(new MagazineIssueInfo("M2001-01")));
    }
}
