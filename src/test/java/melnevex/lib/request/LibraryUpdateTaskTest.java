package melnevex.lib.request;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import host.Servers;
import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.MagazineIssueInfo;

/** A library update against the stand-in server writes the issues it fetched to the user's library file. */
@RunWith(RobolectricTestRunner.class)
public class LibraryUpdateTaskTest {

    @Before
    public void signIn() throws Exception {
        Servers.signInReader(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theFetchedIssuesAreWrittenToTheLibraryFile() throws Exception {
        AccountApiClient api = AppSession.getInstance().getApiClient();
        LibraryUpdateTask task = new LibraryUpdateTask("library", new LoadResult<>(new ArrayList<MagazineIssueInfo>()),
                api.getMetaMagazineIssueInfos("magazine", null, 0, 20), api);
        task.execute2(RuntimeEnvironment.getApplication());
        File library = new File(StorageManager.getPrimaryAppDir(), AppSession.getInstance().getStorage().getUserId() + "/library.ob");
        for (int i = 0; i < 500 && task.isRequesting(); i++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        String text = new String(AppUtils.decrypt(Files.readAllBytes(library.toPath()), true), "UTF-8");
        assertTrue(text, text.contains("Circuit Weekly"));
    }
}
