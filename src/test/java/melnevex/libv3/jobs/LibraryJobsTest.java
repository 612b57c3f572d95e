package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;


import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;

import host.Servers;
import melnevex.lib.DownloadQueue;
import melnevex.lib.MagazineManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryInfo;
import melnevex.lib.request.AppSession;
import melnevex.lib.ui.EPUBActivity;
import melnevex.lib.ui.ObViewerMainView;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.audio.player.PlaybackActivity;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.R;
import melnevex.libv3.ui.skilllane.SkillLaneDetailActivity;
import melnevex.libv3.utilities.LibraryDownloadUtils;

/** The library jobs as the signed-in reader reaches them from the store's home (FragmentTabs). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a tall screen lays out the whole drawer
public class LibraryJobsTest {
    private Screens s;

    @Before
    public void signIn() throws Exception {
        ownAnAudiobook();
        s = new Screens();
        s.signIn("secret1");
    }

    /** The reader redeemed an audiobook's code (SEA-TALES) on the server once; a second time it is refused. */
    private static void ownAnAudiobook() throws Exception {
        Servers.start();
        Servers.pointStoreApp(RuntimeEnvironment.getApplication());
        AuthToken token = UserManager.getInstance().getRestClient().getAccountService()
                .requestTokenByLogin("reader@example.com", "secret1", "test", "Android", "MELNEVEX_ANDROID_001")
                .loadDataFromNetwork().getData();
        HttpURLConnection redeem = (HttpURLConnection) new URL(Servers.start() + "me-user/user/" + token.getUserId()
                + "/app/MELNEVEX_ANDROID_001/redeem?code=SEA-TALES").openConnection();
        redeem.setRequestMethod("POST");
        redeem.getResponseCode();
        redeem.disconnect();
    }

    @After
    public void stopReaders() {
        // as signing out does: readers and downloads stop, the queue empties
        MagazineManager.getInstance().stopAll();
        DownloadQueue.getInstance().clearAll();
    }

    /** The drawer's library item (99044, "Reward") opens the shelf. */
    private void openShelf() throws Exception {
        s.home().findViewById(R.id.toolbar_title).performClick();
        s.clickRow(s.home().getString(R.string.menu_reward));
    }

    /** Taps the row, card or button that shows the text. */
    private void tap(String text) throws Exception {
        View view = s.waitFor(text);
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        if (view.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /** Taps a shelf item that is not on the device yet; on mobile data the reader agrees to download it. */
    private void tapToDownload(String text) throws Exception {
        tap(text);
        s.view(android.R.id.button1).performClick();
    }

    /** Runs the screens until one of the given type is started; 30 s at most. */
    private <T extends Activity> T waitForScreen(Class<T> type) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(20)) {
            s.idle();
            for (Activity screen : s.screens) if (type.isInstance(screen)) return type.cast(screen);
            assertTrue("no " + type.getSimpleName() + " in " + s.dump(), System.currentTimeMillis() < end);
        }
    }

    @Test
    public void libraryShelfListsTheUsersItems() throws Exception {
        openShelf();
        s.waitFor("Mountain Tea Houses");
        s.waitFor("Circuit Weekly");
    }

    @Test
    public void aPdfMagazineOnTheShelfDownloadsAndOpensItsPages() throws Exception {
        openShelf();
        tapToDownload("Circuit Weekly");
        ObViewerMainView viewer = waitForScreen(ObViewerMainView.class);
        assertEquals(3, viewer.getPageCount());
    }

    @Test
    public void anEpubOnTheShelfDownloadsAndOpensInTheReader() throws Exception {
        openShelf();
        tapToDownload("Mountain Tea Houses");
        EPUBActivity reader = waitForScreen(EPUBActivity.class);
        WebView page = reader.findViewById(melnevex.lib.R.id.WebView);
        for (int i = 0; i < 500 && shadowOf(page).getLastLoadDataWithBaseURL() == null; i++, Thread.sleep(20)) s.idle();
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("tea houses"));
    }

    @Test
    public void theToolbarsDownloadButtonListsAFetchedShelfItem() throws Exception {
        openShelf();
        tapToDownload("Circuit Weekly");
        waitForScreen(ObViewerMainView.class).finish(); // back from the reader to the home
        s.home().findViewById(R.id.downloadQueueButton).performClick();
        s.waitFor("Circuit Weekly Issue 101 (PDF)");
    }

    @Test
    public void anAudiobookOnTheShelfPlays() throws Exception {
        // the device starts the player's service when the app binds to it
        MusicService player = Robolectric.setupService(MusicService.class);
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), MusicService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), player.onBind(bind));
        openShelf();
        tap("Tales of the Sea");
        waitForScreen(PlaybackActivity.class);
        s.view(melnevex.lib.R.id.play_sound).performClick();
        for (long end = System.currentTimeMillis() + 20000; !player.isPlaying() && System.currentTimeMillis() < end; Thread.sleep(20)) s.idle();
        assertTrue(player.isPlaying());
    }

    @Test
    public void aCourseFromTheCoursesTabOpensItsDetail() throws Exception {
        s.home().findViewById(R.id.toolbar_title).performClick();
        tap(s.home().getString(R.string.label_category_7)); // the drawer grid's courses cell (99049)
        tap("Java in Ten Lessons");
        waitForScreen(SkillLaneDetailActivity.class);
        s.waitFor("Setting up");
    }

    @Test
    public void anExpiredCourseOffersRenewalInsteadOfOpening() throws Exception {
        // the server's library row of a SkillLane course whose rental has run out
        UserLibraryInfo course = new UserLibraryInfo(new ObjectMapper().readValue("{\"code\":\"S5001\",\"itemType\":\"Skilllane\","
                + "\"displayName\":\"Java in Ten Lessons\",\"expired\":true}", GetMagazineLibraryInfo.class));
        course.saveToDatabase(s.home(), AppSession.getInstance().getStorage().getUserId());
        Boolean[] opened = new Boolean[1];

        LibraryDownloadUtils.getLibraryUtils().openIfAvailable("S5001", "Java in Ten Lessons", s.home(),
                MelnevexConfig.getInstance().getServiceConfig().getLibrarySpiceManagerApplication(), result -> opened[0] = result);

        assertEquals(Boolean.FALSE, opened[0]);
        assertNotNull(s.waitFor(s.home().getString(R.string.skilllane_expired_message)));
    }
}
