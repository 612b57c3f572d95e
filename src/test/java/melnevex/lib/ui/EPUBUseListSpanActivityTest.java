package melnevex.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Servers;
import melnevex.lib.EpubLoader;
import melnevex.lib.MagazineManager;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.ookbeeme.files.LibraryFiles;

/** The list-span EPUB reader started for a book whose data is not loaded closes with its error instead of opening. */
@RunWith(RobolectricTestRunner.class)
public class EPUBUseListSpanActivityTest {
    private Activity activity;

    @Before
    public void signInOffline() throws Exception {
        Servers.signInReader(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MagazineManager.getInstance().init(activity, new Handler(Looper.getMainLooper()));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void aBookNotLoadedClosesTheReader() {
        MagazineIssueInfo book = new MagazineIssueInfo("D1102");
        new File(LibraryFiles.getIssueDirectoryOf(book), "epub").mkdirs(); // its folder, not its data
        MagazineManager.getInstance().openMagazine(new EpubLoader(activity, book, null));
        EPUBUseListSpanActivity reader = Robolectric.buildActivity(EPUBUseListSpanActivity.class,
                new Intent(activity, EPUBUseListSpanActivity.class)).create().destroy().get();
        assertTrue(reader.isFinishing());
        assertEquals("Unknown data, Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
