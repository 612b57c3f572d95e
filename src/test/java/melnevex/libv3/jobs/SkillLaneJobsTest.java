package melnevex.libv3.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import melnevex.lib.DownloadQueue;
import melnevex.lib.MagazineManager;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ui.SkillLaneConnectWebViewActivity;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.skilllane.SkillLaneActivityV2;
import melnevex.lib.v3.skilllane.SkillLanePlayerFragment;
import melnevex.libv3.R;
import melnevex.libv3.test.AutoDownloadHelper;
import melnevex.libv3.ui.feature.featured.WidgetCardView;
import melnevex.libv3.ui.skilllane.SkillLaneDetailActivity;

/** The SkillLane course jobs of a signed-in reader, from the store's home against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a tall screen lays out the whole drawer
public class SkillLaneJobsTest {
    private Screens s;
    private String user;

    /** A new reader's account (no state shared with other tests); each test signs it in through the drawer. */
    @Before
    public void register() throws Exception {
        s = new Screens();
        user = "learner" + System.nanoTime() + "@example.com";
        UserManager.getInstance().getRestClient().getAccountService()
                .createRegisterRequest(user, "secret9", "Lee", "Park", "MELNEVEX_ANDROID_001", "Android", "F", "1990-01-01")
                .loadDataFromNetwork();
    }

    @After
    public void stopPlayers() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // as signing out does: readers and downloads stop, the queue empties
        MagazineManager.getInstance().stopAll();
        DownloadQueue.getInstance().clearAll();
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

    /** Runs the screens until one of the given type is started; 30 s at most. */
    private <T extends Activity> T waitForScreen(Class<T> type) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(20)) {
            s.idle();
            for (Activity screen : s.screens) if (type.isInstance(screen)) return type.cast(screen);
            assertTrue("no " + type.getSimpleName() + " in " + s.dump(), System.currentTimeMillis() < end);
        }
    }

    private void until(String what, BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(what + ", toast " + ShadowToast.getTextOfLatestToast() + " " + s.dump(), System.currentTimeMillis() < end);
            s.idle();
        }
    }

    /** Picks the entry of the shown popup menu (an item's action menu) that reads the text. */
    private void pickFromPopup(String text) throws Exception {
        s.idle();
        View row = Screens.named(shadowOf(s.home().getApplication()).getLatestPopupWindow().getContentView(), text);
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static boolean inLibrary(String code) {
        for (UserLibraryInfo info : AutoDownloadHelper.getAllLibraryItems(RuntimeEnvironment.getApplication(), false)) {
            if (code.equals(info.getIssueCode())) return true;
        }
        return false;
    }

    /**
     * The profile's connect button opens SkillLane's sign-in page; the page sends the device on to its return
     * address with a one-time code, which the app trades for the link: the profile then shows the linked account,
     * until the disconnect button undoes the link.
     */
    @Test
    public void connectingAndDisconnectingTheSkillLaneAccountFromTheProfile() throws Exception {
        s.signIn(user, "secret9");
        s.home().findViewById(R.id.toolbar_title).performClick();
        s.view(R.id.layout_profile).performClick();
        s.waitFor(s.home().getString(R.string.skillLaneNotConnected));
        s.view(R.id.connectSkillLaneButton).performClick();
        SkillLaneConnectWebViewActivity page = waitForScreen(SkillLaneConnectWebViewActivity.class);

        // the device's web view loads the page and starts on the address that it redirects to
        WebView web = page.findViewById(melnevex.lib.R.id.web_view);
        HttpURLConnection signIn = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        signIn.setInstanceFollowRedirects(false);
        shadowOf(web).getWebViewClient().onPageStarted(web, signIn.getHeaderField("Location"), null);
        assertTrue(page.isFinishing());
        shadowOf(s.home()).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        TextView status = s.view(R.id.skillLaneStatusText);
        until("linked", () -> user.contentEquals(status.getText()));
        s.view(R.id.disconnectSkillLaneButton).performClick();
        until("unlinked", () -> s.home().getString(R.string.skillLaneNotConnected).contentEquals(status.getText()));
        assertTrue(s.view(R.id.connectSkillLaneButton).isShown());
    }

    /** A free course's card in the courses shop: its menu's buy entry adds the course to the reader's library. */
    @Test
    public void aFreeCourseFromTheCoursesShopJoinsTheLibrary() throws Exception {
        s.signIn(user, "secret9");
        s.home().findViewById(R.id.toolbar_title).performClick();
        tap(s.home().getString(R.string.label_category_7)); // the drawer grid's courses cell (99049)
        View card = s.waitFor("Sketching for Starters");
        while (!(card instanceof WidgetCardView)) card = (View) card.getParent();
        for (int i = 0; i < 60; i++) s.idle(); // the card ignores taps within a second of the last
        card.findViewById(R.id.menuButton).performClick();
        pickFromPopup(s.home().getString(R.string.menu_type_default));
        until("S5002 in the library", () -> inLibrary("S5002"));
    }

    /** A lesson tapped in the course outline of the detail page streams in the page's player, and in full screen. */
    @Test
    public void aLessonFromTheCourseOutlinePlays() throws Exception {
        s.signIn(user, "secret9");
        SkillLaneDetailActivity course = openCourse("Java in Ten Lessons");
        tap("Setting up");
        until("playing", () -> player(course) != null && player(course).getPlayerControl().isPlaying());
        // its full-screen button: the full-screen layout shows the lesson, still playing
        SkillLanePlayerFragment player = player(course);
        player.getView().findViewById(R.id.full_screen_button).performClick();
        until("full screen", () -> player.getView().isShown() && player.getPlayerControl().isPlaying());
    }

    /** A guest, not signed in, taps a course's first lesson, its preview: it plays in the page's player. */
    @Test
    public void aGuestsPreviewLessonPlays() throws Exception {
        SkillLaneDetailActivity course = openCourse("Java in Ten Lessons");
        tap("Setting up");
        until("playing", () -> player(course) != null && player(course).getPlayerControl().isPlaying());
    }

    /** A guest leaves the course page while the lesson's address is on its way: the late answer leaves the gone page be. */
    @Test
    public void leavingTheCoursePageBeforeTheLessonsAddressArrives() throws Exception {
        SkillLaneDetailActivity course = openCourse("Java in Ten Lessons");
        tap("Setting up");
        course.finish(); // back; as on a device, the destroyed page's windows (the loading dialog) close with it
        android.app.Instrumentation device = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        device.callActivityOnPause(course);
        device.callActivityOnStop(course);
        device.callActivityOnDestroy(course);
        android.view.WindowManagerGlobal.getInstance().closeAll(
                org.robolectric.util.ReflectionHelpers.callInstanceMethod(course, "getActivityToken"), "SkillLaneDetailActivity", "Activity");
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) s.idle();
    }

    /** A course opened on a phone held in landscape, before the portrait lock turns it, fills its page's list. */
    @Test
    public void aCourseOpenedInLandscapeFillsItsPage() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        SkillLaneDetailActivity course = openCourse("Java in Ten Lessons");
        RecyclerView outline = course.findViewById(R.id.detailList);
        until("the course's rows", () -> outline.getAdapter().getItemCount() > 3);
    }

    /** A second lesson tapped in the course outline starts from its own start, not where the lesson before it was. */
    @Test
    public void aSecondLessonFromTheCourseOutlineStartsFromItsStart() throws Exception {
        s.signIn(user, "secret9");
        SkillLaneDetailActivity course = openCourse("Sketching for Starters");
        tap("Lines");
        until("Lines at 10 s", () -> player(course) != null && player(course).getPlayerControl().isPlaying()
                && player(course).getPlayerControl().getCurrentPosition() >= 10000);
        RecyclerView outline = course.findViewById(R.id.detailList); // the player takes half the page: Shading's row is below
        outline.scrollToPosition(outline.getAdapter().getItemCount() - 1);
        tap("Shading");
        until("Shading playing", () -> player(course) != null && player(course).getView() != null && player(course).getPlayerControl().isPlaying()
                && "Shading".contentEquals(((TextView) player(course).getView().findViewById(R.id.title_text)).getText()));
        for (int i = 0; i < 20; i++) s.idle(); // a second of Shading
        SkillLanePlayerFragment player = player(course);
        assertTrue("Shading at " + player.getPlayerControl().getCurrentPosition(), player.getPlayerControl().getCurrentPosition() < 5000);
    }

    /** Opens the course's detail page from the courses shop. */
    private SkillLaneDetailActivity openCourse(String title) throws Exception {
        // the device decodes whatever the stream holds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        s.home().findViewById(R.id.toolbar_title).performClick();
        tap(s.home().getString(R.string.label_category_7)); // the drawer grid's courses cell (99049)
        tap(title);
        return waitForScreen(SkillLaneDetailActivity.class);
    }

    private static SkillLanePlayerFragment player(SkillLaneDetailActivity course) {
        return (SkillLanePlayerFragment) course.getSupportFragmentManager().findFragmentById(R.id.playerContainer);
    }

    /** A course that the reader took on another device shows on the shelf; tapped, its first lesson plays in the course player. */
    @Test
    public void aCourseOnTheShelfPlaysItsFirstLesson() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // the player's quality spinner: as on a device, choosing the chosen entry again tells no listener
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        int id = UserManager.getInstance().getRestClient().getAccountService()
                .createDevaAuthRequest(user, "secret9", "test", "Android", "MELNEVEX_ANDROID_001").loadDataFromNetwork().getData().getUserId();
        UserManager.getInstance().getRestClient().getLibraryService().purchaseSkilllaneFreeProduct(StorageManager.folderName, id, "S5002")
                .loadDataFromNetwork();
        s.signIn(user, "secret9");
        s.home().findViewById(R.id.toolbar_title).performClick();
        s.clickRow(s.home().getString(R.string.menu_reward)); // the drawer's library item (99044)
        tap("Sketching for Starters");
        s.view(android.R.id.button1).performClick(); // on mobile data, the reader agrees to stream
        SkillLaneActivityV2 course = waitForScreen(SkillLaneActivityV2.class);
        until("playing", () -> ((SkillLanePlayerFragment) course.getSupportFragmentManager().getFragments().get(0))
                .getPlayerControl().isPlaying());
    }
}
