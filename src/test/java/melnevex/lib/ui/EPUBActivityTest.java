package melnevex.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import host.Servers;
import melnevex.lib.AppUtils;
import melnevex.lib.EpubLoader;
import melnevex.lib.MagazineManager;
import melnevex.lib.R;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.request.AppSession;
import melnevex.lib.v3.utils.FileUtils;
import melnevex.libv3.utilities.LibraryDownloadUtils;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

/** A downloaded EPUB opens in EPUBActivity, from the files the loaders read. */
@RunWith(RobolectricTestRunner.class)
public class EPUBActivityTest {

    private static void write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    @Test
    public void downloadedEpubOpensInTheReader() throws Exception {
        Servers.start();
        Servers.pointStoreApp(RuntimeEnvironment.getApplication());
        // as on a device, unbinding does not report the service as disconnected
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        AuthToken token = UserManager.getInstance().getRestClient().getAccountService()
                .createDevaAuthRequest("reader@example.com", "secret1", "test", "Android", "MELNEVEX_ANDROID_001")
                .loadDataFromNetwork().getData();
        UserManager.getInstance().setUser(new UserSession("reader@example.com"), token, true, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MagazineManager.getInstance().init(activity, new Handler(Looper.getMainLooper()));
        LibraryDownloadUtils.initialize(activity, null);
        // the request service that the readers' SpiceManager binds to, as Android would start it
        Service spice = Robolectric.setupService(JacksonSpringAndroidSpiceService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, JacksonSpringAndroidSpiceService.class), spice.onBind(new Intent()));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        MagazineIssueInfo issue = new MagazineIssueInfo("B1003");
        String chapter = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>One</title></head><body><p>Chapter one text</p></body></html>";
        Book book = new Book();
        book.getMetadata().addTitle("Morning");
        book.addSection("One", new Resource(chapter.getBytes("UTF-8"), "chapter1.xhtml"));
        ByteArrayOutputStream epub = new ByteArrayOutputStream();
        new EpubWriter().write(book, epub);
        File dir = AppUtils.getIssueDirectoryOf(issue);
        write(new File(dir, "base/book.ob"), AppUtils.encrypt(epub.toByteArray(), false));
        write(new File(dir, "source/chapter1.ob"), AppUtils.encrypt(chapter.getBytes("UTF-8"), false)); // as EpubLoader stores a chapter
        write(new File(dir, "source/package.opf"), ("<package version=\"2.0\"><metadata><title>Morning</title></metadata><manifest>"
                + "<item id=\"chapter1\" href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine><itemref idref=\"chapter1\"/></spine></package>").getBytes("UTF-8"));
        String info = "{\"fileZip\":\"" + new File(dir, "book.epub").getPath() + "\",\"pp\":\"\",\"ps\":\"\",\"extracted\":true,\"complete\":true}";
        write(new File(FileUtils.getIssueMetaDir(ContentFormat.Epub, "B1003", AppSession.getInstance().getStorage().getUserId()), "epInfo.ob"),
                AppUtils.encrypt(info.getBytes("UTF-8"), false));

        MagazineManager.getInstance().openMagazine(new EpubLoader(activity, issue, null));
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(EPUBActivity.class.getName(), next.getComponent().getClassName());
        EPUBActivity reader = Robolectric.buildActivity(EPUBActivity.class, next).setup().get();
        assertFalse(reader.isFinishing());
        WebView page = reader.findViewById(R.id.WebView);
        for (int i = 0; i < 100 && shadowOf(page).getLastLoadDataWithBaseURL() == null; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Chapter one text"));
    }
}
