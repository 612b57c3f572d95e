package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import host.Servers;
import melnevex.lib.DownloadQueue;
import melnevex.lib.MagazineManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.audio.LibraryRequests;
import melnevex.lib.request.AppSession;
import melnevex.lib.ui.DisneyActivity;
import melnevex.lib.ui.EPUBActivity;
import melnevex.lib.ui.ObViewerMainView;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.audio.player.PlaybackActivity;
import melnevex.libv3.R;
import melnevex.libv3.ui.skilllane.SkillLaneDetailActivity;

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
                .createDevaAuthRequest("reader@example.com", "secret1", "test", "Android", "MELNEVEX_ANDROID_001")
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
    /** Redeems a code from the drawer's inbox and closes its success dialog. */
    private void redeemFromTheInbox(String code) throws Exception {
        s.clickDrawerRow("Inbox");
        ((EditText) s.view(R.id.edit_code)).setText(code);
        s.view(R.id.button_submit).performClick();
        s.waitFor("Redeem success");
        s.view(R.id.tv_positive).performClick();
    }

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

    /** Runs the screens for two seconds: a list that loads more than once as it opens (and drops a selection) settles. */
    private void settle() throws Exception {
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) s.idle();
    }

    /** Long-presses the shelf row that shows the text: the shelf starts selecting, with this item selected. */
    private void longPress(String text) throws Exception {
        s.waitFor(text);
        settle();
        View view = s.waitFor(text);
        while (!view.hasOnLongClickListeners()) view = (View) view.getParent();
        view.performLongClick();
        s.idle();
    }

    /** Clicks the shown button whose label is exactly the text; 20 s at most. */
    private void clickButton(String text) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(20)) {
            s.idle();
            List<View> roots = new ArrayList<>();
            for (Activity screen : s.screens) roots.add(screen.getWindow().getDecorView());
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) roots.add(dialog.getWindow().getDecorView());
            for (View root : roots) {
                for (View button : root.getTouchables()) {
                    if (button instanceof Button && button.isShown() && text.contentEquals(((Button) button).getText())) {
                        button.performClick();
                        return;
                    }
                }
            }
            assertTrue("no button \"" + text + "\" in " + s.dump(), System.currentTimeMillis() < end);
        }
    }

    /** Opens the shelf picker (the bar's button that names the shelf shown) and picks the row. */
    private void pickShelf(String row) throws Exception {
        s.waitFor("\u25BE").performClick();
        s.clickRow(row);
    }

    /** Types the name into the newest dialog's field and accepts it. */
    private void typeName(String name) throws Exception {
        s.idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.getFocusables(View.FOCUS_FORWARD).stream().filter(v -> v instanceof EditText).findFirst().get()).setText(name);
        s.view(android.R.id.button1).performClick();
        s.idle();
    }

    /** What the stand-in server's library-user service answers the signed-in reader for the path. */
    private static String server(String path) throws Exception {
        URL url = new URL(Servers.start() + "library-user/app/MELNEVEX_ANDROID_001/user/" + AppSession.getInstance().getStorage().getUserId()
                + "/" + path + "?accessToken=" + UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Runs the screens until the server's answer for the path holds (or, with false, no longer holds) the text. */
    private void waitForServer(String path, String text, boolean holds) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; server(path).contains(text) != holds; Thread.sleep(50)) {
            s.idle();
            assertTrue(path + ": " + server(path), System.currentTimeMillis() < end);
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
        // the pages after the cover arrive in the open reader; one reader a tap, none starts again
        settle();
        assertEquals(3, viewer.getPageCount());
        assertEquals(1, s.screens.stream().filter(ObViewerMainView.class::isInstance).count());
        // the contents show each page's thumbnail, the last of an odd count too
        clickButton("Contents");
        assertTrue(s.dump(), Screens.holds(s.view(R.id.thumbnail_grid), "3"));
    }

    @Test
    public void anEpubOnTheShelfDownloadsAndOpensInTheReader() throws Exception {
        openShelf();
        tapToDownload("Mountain Tea Houses");
        EPUBActivity reader = waitForScreen(EPUBActivity.class);
        WebView page = reader.findViewById(melnevex.lib.R.id.WebView);
        for (int i = 0; i < 500 && shadowOf(page).getLastLoadDataWithBaseURL() == null; i++, Thread.sleep(20)) s.idle();
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("tea houses"));
        // its .xhtml chapters are stored as the reader reads them: under the readers' extension, encrypted
        java.lang.reflect.Field dir = EPUBActivity.class.getDeclaredField("_contentDir");
        dir.setAccessible(true);
        java.io.File chapter = new java.io.File((java.io.File) dir.get(reader), "c1.ob");
        assertFalse(new String(java.nio.file.Files.readAllBytes(chapter.toPath())).contains("tea houses"));
    }

    /** The EPUB reader's font button opens its settings; a font size there zooms the page's text (20 -> 120%). */
    @Test
    public void theEpubReadersFontSettingsSizeThePagesText() throws Exception {
        openShelf();
        tapToDownload("Mountain Tea Houses");
        EPUBActivity reader = waitForScreen(EPUBActivity.class);
        WebView page = reader.findViewById(melnevex.lib.R.id.WebView);
        for (int i = 0; i < 500 && shadowOf(page).getLastLoadDataWithBaseURL() == null; i++, Thread.sleep(20)) s.idle();
        reader.findViewById(melnevex.lib.R.id.fontButton).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(melnevex.lib.R.id.font_size_20).performClick();
        assertEquals(120, page.getSettings().getTextZoom());
    }

    /** A fixed-layout Disney book, redeemed from the inbox, opens from the shelf in the fixed-layout reader at its first chapter. */
    @Test
    public void aFixedLayoutDisneyBookOnTheShelfOpensInItsReader() throws Exception {
        openShelf();
        redeemFromTheInbox("CLOUDS");
        tapToDownload("Picture Book of Clouds");
        waitForScreen(DisneyActivity.class);
        s.waitFor(melnevex.lib.R.id.chapter_title_text, "Chapter 1");
    }

    /** A Disney book that is not fixed-layout opens in the list-span reader: its next-chapter button steps forward, previous back. */
    @Test
    public void theListSpanReadersChapterButtonsStepForwardAndBack() throws Exception {
        openShelf();
        redeemFromTheInbox("RAINBOWS");
        tapToDownload("Rain and Rainbows");
        Activity reader = waitForScreen(melnevex.lib.ui.EPUBUseListSpanActivity.class);
        s.waitFor(melnevex.lib.R.id.sc, "Chapter 1");
        reader.findViewById(melnevex.lib.R.id.gB).performClick();
        s.waitFor(melnevex.lib.R.id.sc, "Chapter 2");
        reader.findViewById(melnevex.lib.R.id.gA).performClick();
        s.waitFor(melnevex.lib.R.id.sc, "Chapter 1");
    }

    /** The list-span reader left on Chapter 2 and opened again without the start extra (as the system makes it again) loads Chapter 2. */
    @Test
    public void theListSpanReaderOpenedAgainLoadsTheChapterItWasLeftOn() throws Exception {
        s.clickDrawerRow(s.home().getString(R.string.menu_logout));
        settle();
        s = new Screens(); // the app started again, signed out
        s.signIn("second@example.com", "secret2"); // a code redeems once a reader: the chapter-buttons case redeems it for the first
        openShelf();
        redeemFromTheInbox("RAINBOWS");
        tapToDownload("Rain and Rainbows");
        Activity reader = waitForScreen(melnevex.lib.ui.EPUBUseListSpanActivity.class);
        s.waitFor(melnevex.lib.R.id.sc, "Chapter 1");
        reader.findViewById(melnevex.lib.R.id.gB).performClick();
        s.waitFor(melnevex.lib.R.id.sc, "Chapter 2");
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(reader); // its save point
        Activity again = Robolectric.buildActivity(melnevex.lib.ui.EPUBUseListSpanActivity.class, reader.getIntent()).create().start().get();
        WebView page = again.findViewById(melnevex.lib.R.id.sK);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Chapter 2"));
    }

    @Test
    public void theToolbarsDownloadButtonListsAFetchedShelfItem() throws Exception {
        openShelf();
        tap("Circuit Weekly");
        s.home().findViewById(R.id.downloadQueueButton).performClick();
        s.waitFor("Circuit Weekly Issue 101 (PDF)");
        s.view(android.R.id.button1).performClick(); // the Wi-Fi consent under the list
        waitForScreen(ObViewerMainView.class).finish(); // back from the reader to the home
        settle();
        // the reader open, the queue moves on: nothing left in it, the toolbar's badge gone
        assertEquals(0, DownloadQueue.getInstance().getAllCount());
        assertEquals(View.GONE, s.home().findViewById(R.id.badgeLayout).getVisibility());
    }

    /** A queue row's delete button asks first; OK takes the item out of the queue. */
    @Test
    public void aQueueRowsDeleteConfirmedRemovesTheItem() throws Exception {
        openShelf();
        tap("Circuit Weekly");
        s.home().findViewById(R.id.downloadQueueButton).performClick();
        s.waitFor("Circuit Weekly Issue 101 (PDF)");
        s.view(R.id.delete_button).performClick();
        s.view(R.id.tv_positive).performClick();
        assertEquals(0, DownloadQueue.getInstance().getPendingCount());
        for (long end = System.currentTimeMillis() + 5000; s.shows("Circuit Weekly Issue 101 (PDF)"); Thread.sleep(20)) {
            s.idle();
            assertTrue("still listed", System.currentTimeMillis() < end);
        }
    }

    /**
     * An audiobook redeemed from the inbox, tapped on the shelf: its first chapter is downloaded (over https), decrypted with
     * the server's key and the app's own, and played; paused and played again, it goes on from the pause; the next chapter follows.
     */
    @Test
    public void anAudiobookOnTheShelfPlays() throws Exception {
        // the device starts the player's service when the app binds to it
        MusicService player = Robolectric.setupService(MusicService.class);
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), MusicService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), player.onBind(bind));
        openShelf();
        tap("Tales of the Sea");
        PlaybackActivity screen = waitForScreen(PlaybackActivity.class);
        // the device runs the service that the screen starts
        player.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);
        for (long end = System.currentTimeMillis() + 20000; !player.isPlaying() && System.currentTimeMillis() < end; Thread.sleep(20)) s.idle();
        assertTrue(player.isPlaying());
        s.waitFor(melnevex.lib.R.id.title, "Tales of the Sea, Read Aloud");
        assertEquals("The Harbour", ((TextView) screen.findViewById(melnevex.lib.R.id.subtitle)).getText().toString());
        assertEquals("Chapter 1", ((TextView) screen.findViewById(melnevex.lib.R.id.chapter)).getText().toString());
        // the chapter as the app downloaded it (all the bytes the server announced) and decrypted it: the server's WAV tone
        assertTrue(player.getAudios().get(0).isDownloaded());
        java.io.File played = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "decrypted.oba");
        if (!played.exists()) played = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "decrypted.mp4");
        for (long end = System.currentTimeMillis() + 20000; played.length() < 44; Thread.sleep(20)) {
            assertTrue("nothing decrypted", System.currentTimeMillis() < end);
            s.idle();
        }
        byte[] wav = java.nio.file.Files.readAllBytes(played.toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(wav, 8, 4, "US-ASCII"));
        TextView time = screen.findViewById(melnevex.lib.R.id.current_time);
        for (long end = System.currentTimeMillis() + 20000; "00:00".equals(time.getText().toString()); Thread.sleep(20)) {
            assertTrue("the position stays at 00:00", System.currentTimeMillis() < end);
            s.idle();
        }
        // paused, the position stays; play goes on from it
        screen.findViewById(melnevex.lib.R.id.play_sound).performClick();
        long paused = player.getCurrentTime();
        s.idle();
        screen.findViewById(melnevex.lib.R.id.play_sound).performClick();
        assertEquals("play goes on from the pause", paused, player.getCurrentTime());
        screen.findViewById(melnevex.lib.R.id.next).performClick();
        s.waitFor(melnevex.lib.R.id.chapter, "Chapter 2");
        s.waitFor(melnevex.lib.R.id.subtitle, "The Storm");
        // a bookmark in another chapter plays from its own time, not from where that chapter was left
        player.setPlayFromBookmark(0, 30);
        s.waitFor(melnevex.lib.R.id.chapter, "Chapter 1");
        for (long end = System.currentTimeMillis() + 20000; player.getCurrentTime() == 0; Thread.sleep(20)) {
            assertTrue("the bookmark's chapter plays", System.currentTimeMillis() < end);
            s.idle();
        }
        assertTrue("the bookmark's chapter starts at " + player.getCurrentTime(), player.getCurrentTime() >= 30);
        // a book that the reader doesn't own: the request that gave the chapters' keys is refused
        try {
            new LibraryRequests().getAudioDownload(UserManager.getInstance().getSession().getAccount().getToken(), 4002, 2).loadDataFromNetwork();
            fail("the keys of an audiobook that the reader doesn't own");
        } catch (org.springframework.web.client.HttpClientErrorException refused) {
            // refused
        }
    }

    /**
     * A course redeemed from the inbox whose run has ended (its end in the catalog): tapped on the shelf, it offers renewal
     * instead of opening, which opens the course's page; a lesson past the preview is refused there.
     */
    @Test
    public void anExpiredCourseOnTheShelfOffersRenewal() throws Exception {
        openShelf();
        redeemFromTheInbox("JAVA-TEN");
        tap("Java in Ten Lessons");
        s.waitFor(s.home().getString(R.string.expired_message));
        clickButton(s.home().getString(R.string.renew)); // renewal opens the course's page
        waitForScreen(SkillLaneDetailActivity.class);
        s.waitFor("Setting up");
        tap("Variables");
        for (long end = System.currentTimeMillis() + 20000; !"Empty link url".equals(ShadowToast.getTextOfLatestToast()); Thread.sleep(20)) {
            s.idle();
            assertTrue("the expired course's lesson was not refused", System.currentTimeMillis() < end);
        }
    }

    /** A book removed from the shelf (the removal is synced to the server) comes back from the settings hub's restore page. */
    @Test
    public void aRemovedItemIsRestoredFromTheSettingsHub() throws Exception {
        openShelf();
        longPress("Mountain Tea Houses");
        clickButton(s.home().getString(R.string.remove_action));
        s.view(R.id.tv_positive).performClick(); // confirms the removal
        waitForServer("library/remove", "B1003", true);
        for (long end = System.currentTimeMillis() + 20000; s.shows("Mountain Tea Houses"); Thread.sleep(20)) {
            assertTrue("still on the shelf", System.currentTimeMillis() < end);
        }

        s.clickDrawerRow("Settings");
        s.clickRow(s.home().getString(R.string.menu_restore_library));
        s.waitFor("Mountain Tea Houses");
        settle();
        tap("Mountain Tea Houses"); // selects it
        clickButton("Restore");
        waitForServer("library/remove", "B1003", false);
        ((androidx.fragment.app.DialogFragment) s.home().getSupportFragmentManager().findFragmentByTag("FRAGMENT_QUICK_SETTING_TAG")).dismiss();
        s.waitFor("Mountain Tea Houses");
    }

    /** The restore page's Category collection lists the removed items by kind: the book before the magazine. */
    @Test
    public void theRestorePagesCategoryCollectionListsTheBookFirst() throws Exception {
        openShelf();
        for (String title : new String[] {"Mountain Tea Houses", "Circuit Weekly"}) {
            longPress(title);
            clickButton(s.home().getString(R.string.remove_action));
            s.view(R.id.tv_positive).performClick();
            s.waitFor("Restore your library");
            s.view(R.id.tv_negative).performClick();
        }
        waitForServer("library/remove", "M2002-01", true);
        s.clickDrawerRow("Settings");
        s.clickRow(s.home().getString(R.string.menu_restore_library));
        s.waitFor("Default \u25BE").performClick(); // the restore page's collection picker
        s.clickRow("Category");
        settle();
        assertTrue(s.dump(), s.dump().indexOf("Mountain Tea Houses") < s.dump().indexOf("Circuit Weekly"));
        for (String title : new String[] {"Mountain Tea Houses", "Circuit Weekly"}) { // back on the shelf for the other cases
            tap(title);
            clickButton("Restore");
            settle();
        }
        waitForServer("library/remove", "B1003", false);
        waitForServer("library/remove", "M2002-01", false);
    }

    /** The shelf picker makes a shelf of the reader's own; a book copied onto it, and the shelf renamed, reach the server. */
    @Test
    public void aShelfOfTheReadersOwnIsMadeFilledAndRenamed() throws Exception {
        openShelf();
        s.waitFor("Circuit Weekly");
        pickShelf(s.home().getString(R.string.new_shelf));
        typeName("Travel");
        longPress("Mountain Tea Houses");
        clickButton(s.home().getString(R.string.copy_action));
        s.clickRow("Travel");
        waitForServer("collection", "B1003", true);
        assertTrue(server("collection"), server("collection").matches(".*\"collectionName\":\"Travel\",[^}]*\"key\":\"B1003\".*"));

        pickShelf("Travel");
        pickShelf(s.home().getString(R.string.rename_shelf));
        typeName("Trips");
        waitForServer("collection", "Travel", false);
        assertTrue(server("collection"), server("collection").matches(".*\"collectionName\":\"Trips\",[^}]*\"key\":\"B1003\".*"));
        pickShelf("Trips");
        s.waitFor("Mountain Tea Houses");
        assertFalse(s.shows("Circuit Weekly"));
    }

    /** A code redeemed from the drawer's inbox while the shelf is loaded: the shelf fetches the library again and shows the item. */
    @Test
    public void anItemRedeemedWhileTheShelfIsOpenJoinsIt() throws Exception {
        openShelf();
        s.waitFor("Mountain Tea Houses");
        redeemFromTheInbox("GARDEN-MARCH");
        s.waitFor("Garden Monthly");
    }
}
