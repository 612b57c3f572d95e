package com.ixvavel.gapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvavel.gapp.ApiClient;
import com.ixvavel.gapp.R;
import com.ixvavel.gapp.audio.AudioService;
import com.ixvavel.gapp.helper.SyncManager;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.model.action.SaveRecentPositionAction;
import com.ixvavel.gapp.model.action.SyncAction;
import com.ixvavel.gapp.services.SyncService;
import com.ixvavel.gapp.ui.views.ArticleWebView;
import com.ixvavel.gapp.storage.DatabaseManager;
import com.ixvavel.gapp.storage.FileManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.widget.HListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import host.Servers;

/**
 * gapp from its launcher against the stand-in server: sign in, a lane downloaded and read, bookmarks of two lanes synced,
 * settings; a page's sign-in, photo and audio pages, the SMS check; images stored on the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = Servers.start();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private static <T extends Activity> T start(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    /** Signs in on the login screen that the activity has opened. */
    private static void signIn(Activity from, String email, String password) throws Exception {
        LoginActivity login = start(from, LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_email)).setText(email);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        shadowOf(from).receiveResult(new Intent(from, LoginActivity.class), shadowOf(login).getResultCode(),
                shadowOf(login).getResultIntent());
    }

    /** The HTML that the web views under the view were given. */
    private static String shownHtml(View view) {
        if (view instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            return data == null ? "" : data.data;
        }
        StringBuilder html = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            html.append(shownHtml(((ViewGroup) view).getChildAt(i)));
        }
        return html.toString();
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** Taps the item of the preview's page strip (the HListView's row, after its header spacer) and returns the reader it opens. */
    private static ReaderActivity tapPage(LanePreviewActivity preview, int item) throws Exception {
        final HListView pages = preview.findViewById(R.id.list_pages);
        waitFor(() -> pages.getCount() > 2);
        ((ViewGroup) pages.getChildAt(0)).getChildAt(item + 1).performClick();
        return start(preview, ReaderActivity.class);
    }

    /** The reader at the first page of a lane of the stand-in's catalog, opened from the lane's preview. */
    private static ReaderActivity firstPage(String isbn) throws Exception {
        Intent intent = LanePreviewActivity.createIntent(RuntimeEnvironment.getApplication(),
                new LaneInfo(isbn, base + "gapp/lanes/" + isbn + "/", null));
        return tapPage(Robolectric.buildActivity(LanePreviewActivity.class, intent).setup().get(), 0);
    }

    /** A reading position queued for the server, as the reader's back press queues it. */
    private static void queuePosition(int position) throws Exception {
        SaveRecentPositionAction log = new SaveRecentPositionAction();
        log.setIsbn("B1003");
        log.setSection("page1.html");
        log.setPosition(position);
        SyncManager.enqueueActions(Arrays.<SyncAction>asList(log));
        Thread.sleep(5);
    }

    @Test
    public void anActionQueuedWhileASyncIsSentStaysQueued() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        final boolean[] done = new boolean[2];
        ApiClient.getInstance().passwordGrantAsync("reader@example.com", "secret1", session -> done[1] = true, null);
        waitFor(() -> done[1]);
        waitFor(() -> DatabaseManager.getInstance().listEntries().isEmpty());
        queuePosition(1);
        SyncService.syncActions(() -> done[0] = true);
        queuePosition(2);
        waitFor(() -> done[0]);
        assertEquals("the position queued while the sync was sent", 1, DatabaseManager.getInstance().listEntries().size());
        SyncManager.syncActions();
        queuePosition(3);
        waitFor(() -> DatabaseManager.getInstance().listEntries().size() < 2);
        assertEquals("the position queued while the sync was sent", 1, DatabaseManager.getInstance().listEntries().size());
    }

    @Test
    public void privatePageSignsIn() throws Exception {
        ReaderActivity reader = firstPage("B1001");
        final View page = reader.getWindow().getDecorView();
        waitFor(() -> page.findViewById(R.id.sign_in_button) != null);
        page.findViewById(R.id.sign_in_button).performClick();
        signIn(reader, "reader@example.com", "secret1");
        waitFor(() -> ApiClient.getInstance().isSignedIn());
        // the lane's pages load again as the signed-in reader's: the reader is made anew
        waitFor(reader::isDestroyed);
    }

    @Test
    public void thePageScriptsElementsAreTakenOnTheUiThread() throws Exception {
        final ArticleWebView page = firstPage("B1001").findViewById(R.id.article_web_view);
        final Object bridge = shadowOf(page).getJavascriptInterface("webApi");
        final java.lang.reflect.Method passObject = bridge.getClass().getMethod("passObject", String.class);
        passObject.setAccessible(true);
        // a WebView calls the page script's bridge on a thread of its own
        Thread script = new Thread(() -> {
            try {
                passObject.invoke(bridge, "[{\"src\": \"img/a.png\", \"x\": 0, \"y\": 0, \"w\": 40, \"h\": 30}]");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        script.start();
        script.join();
        assertNull("the element list changed off the UI thread", page.getElements());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.getElements().size());
    }

    @Test
    public void aPagesImageFetchLeavesNoThreadBehind() throws Exception {
        final ArticleWebView page = firstPage("B1003").findViewById(R.id.article_web_view);
        final java.util.Set<Thread> before = new java.util.HashSet<>(Thread.getAllStackTraces().keySet());
        final Object bridge = shadowOf(page).getJavascriptInterface("webApi");
        final java.lang.reflect.Method passObject = bridge.getClass().getMethod("passObject", String.class);
        passObject.setAccessible(true);
        // an image in view, which the page fetches on a pool of its own
        passObject.invoke(bridge, "[{\"src\": \"img/a.svg.___.svg\", \"x\": 0, \"y\": 0, \"w\": 40, \"h\": 30}]");
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t) && t.getName().startsWith("pool-")));
    }

    @Test
    public void aVideoOfAPageWithASixDigitIdPlaysInPlace() throws Exception {
        final ArticleWebView page = firstPage("B1003").findViewById(R.id.article_web_view);
        final Object bridge = shadowOf(page).getJavascriptInterface("webApi");
        final java.lang.reflect.Method passLazyElements = bridge.getClass().getMethod("passLazyElements", String.class);
        passLazyElements.setAccessible(true);
        passLazyElements.invoke(bridge, "123456;Clip;video;32,18;0,0,320,180;true;http://127.0.0.1/clip.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        // the video's play button, then the player over the page
        page.findViewById(1111123456).performClick();
        assertTrue(page.getChildAt(page.getChildCount() - 1) instanceof com.ixvavel.gapp.audio.VideoPlayerView);
    }

    @Test
    public void aPhotoPageShowsItsPictureWithTheLaneNotDownloadedAndAnAudioPageOffersItsSound() throws Exception {
        // the catalog's codes give a reader the photo and the audio lane
        Robolectric.buildActivity(HomeActivity.class).setup();
        final boolean[] granted = new boolean[1];
        ApiClient.getInstance().passwordGrantAsync("second@example.com", "secret2", session -> granted[0] = true, null);
        waitFor(() -> granted[0]);
        assertEquals(200, ApiClient.getInstance().activateCode("CLOUDS").statusCode);
        assertEquals(200, ApiClient.getInstance().activateCode("KITES").statusCode);
        final View photo = firstPage("D1101").findViewById(R.id.pager);
        // the page's own picture fetched and shown: its download view gone
        waitFor(() -> photo.findViewById(R.id.hero_image) != null
                && photo.findViewById(R.id.download_layout).getVisibility() == View.GONE);
        assertEquals(View.GONE, photo.findViewById(R.id.info_icon).getVisibility());
        assertFalse("a photo lane of which one page is fetched counts as downloaded",
                new FileManager(RuntimeEnvironment.getApplication()).isLaneDownloaded(new LaneInfo("D1101", null, null)));
        final View audio = firstPage("N1201").findViewById(R.id.pager);
        waitFor(() -> audio.findViewById(R.id.hero_image) != null);
        assertEquals("the audio's info icon", View.VISIBLE, audio.findViewById(R.id.info_icon).getVisibility());
        // a tap on its picture, a touch down and up, starts the page's sound
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            audio.findViewById(R.id.hero_image).dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * action, action, 10, 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final boolean[] playing = new boolean[1];
        waitFor(() -> {
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                playing[0] |= AudioService.class.getName().equals(started.getComponent().getClassName());
            }
            return playing[0];
        });
    }

    @Test
    public void smsCheckMeetsAnUnpaidAnswerAndKeepsWaiting() throws Exception {
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "sms.app";
        app.activityInfo.name = "Sms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(sms, app);
        Robolectric.buildActivity(HomeActivity.class).setup();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", base + "gapp/lanes/B1001")).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "sms:4567&body=BUY B1001");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // the payment stand-in answers unpaid (empty): the check is asked again every five seconds, four times
        for (int i = 0; i < 5; i++) {
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertTrue("an unpaid answer ends the wait", progress.isShowing());
        assertFalse("an unpaid answer redeems a code", web.isFinishing());
    }

    @Test
    public void imagesStoredOnTheDeviceLoad() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "thumb.png");
        assertTrue(melnevex.lib.AppUtils.writeEncryptedFile(file, png.toByteArray(), false));
        assertNotNull(ImageLoader.getInstance().loadImageSync("enfile://" + file.getPath()));
    }

    @Test
    public void signInDownloadReadBookmarkAndSettings() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(1);
        signIn(home, "reader@example.com", "wrong");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("a wrong password signs in", ApiClient.getInstance().isSignedIn());
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("a wrong password is told", home.getString(R.string.error_generic),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        shadowOf(home).clickMenuItem(1);
        signIn(home, "reader@example.com", "secret1");
        waitFor(() -> ApiClient.getInstance().isSignedIn());
        final ListView lanes = home.findViewById(R.id.list_view);
        waitFor(() -> lanes.getAdapter().getCount() == 2);

        LaneInfo lane = (LaneInfo) lanes.getAdapter().getItem(0);
        lanes.performItemClick(null, 0, 0);
        final LanePreviewActivity preview = start(home, LanePreviewActivity.class);
        final HListView pages = preview.findViewById(R.id.list_pages);
        waitFor(() -> pages.getCount() > 2);
        shadowOf(preview).clickMenuItem(R.id.action_download);
        final LaneInfo stored = DatabaseManager.getInstance().findLaneByIsbn(lane.isbn);
        waitFor(() -> new FileManager(preview).isLaneDownloaded(stored));

        ReaderActivity reader = tapPage(preview, 2);
        final View page = reader.getWindow().getDecorView();
        waitFor(() -> shownHtml(page).contains("Page 3"));
        assertEquals("an audio panel with no sound playing", View.GONE, reader.findViewById(R.id.audio_panel).getVisibility());
        shadowOf(reader).clickMenuItem(R.id.action_bookmark);
        reader.onBackPressed();
        // the first bookmark of a second lane
        LaneInfo second = (LaneInfo) lanes.getAdapter().getItem(1);
        lanes.performItemClick(null, 1, 1);
        ReaderActivity secondReader = tapPage(start(home, LanePreviewActivity.class), 0);
        final View secondPage = secondReader.getWindow().getDecorView();
        waitFor(() -> shownHtml(secondPage).contains("Page 1"));
        shadowOf(secondReader).clickMenuItem(R.id.action_bookmark);
        secondReader.onBackPressed();
        shadowOf(home).clickMenuItem(2);
        waitFor(() -> DatabaseManager.getInstance().listEntries().isEmpty());
        String marks = get(base + "library-user/bookmark/" + lane.isbn + "?access_token=" + ApiClient.getInstance().getAccessToken());
        assertTrue(marks, marks.contains("page3.html"));
        marks = get(base + "library-user/bookmark/" + second.isbn + "?access_token=" + ApiClient.getInstance().getAccessToken());
        assertTrue(marks, marks.contains("page1.html"));

        LaneInfo notOwned = new LaneInfo("B1001", base + "gapp/lanes/B1001/", null);
        assertNull("a lane not owned is signed", ApiClient.getInstance().signContentUrl(notOwned, notOwned.url + "page2.html"));

        shadowOf(home).clickMenuItem(3);
        // the account that signed in, as the server named it
        android.preference.Preference account = start(home, SettingsActivity.class).findPreference("pref_account");
        assertEquals("Demo Reader", account.getTitle().toString());
        assertEquals("reader@example.com", account.getSummary().toString());
    }
}
