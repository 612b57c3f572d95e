package com.ixvavel.gapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvavel.gapp.ApiClient;
import com.ixvavel.gapp.R;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.storage.DatabaseManager;
import com.ixvavel.gapp.storage.FileManager;

import it.sephiroth.android.library.widget.HListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import host.Servers;

/** gapp from its launcher against the stand-in server: sign in, a lane downloaded and read, a bookmark synced, settings. */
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

    /** Signs in through the home menu and the login screen. */
    private static void signIn(HomeActivity home, String email, String password) throws Exception {
        shadowOf(home).clickMenuItem(1);
        LoginActivity login = start(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_email)).setText(email);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        shadowOf(home).receiveResult(new Intent(home, LoginActivity.class), shadowOf(login).getResultCode(),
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

    @Test
    public void signInDownloadReadBookmarkAndSettings() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        signIn(home, "reader@example.com", "wrong");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("a wrong password signs in", ApiClient.getInstance().isSignedIn());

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

        ((ViewGroup) pages.getChildAt(0)).getChildAt(1).performClick();
        ReaderActivity reader = start(preview, ReaderActivity.class);
        final View page = reader.getWindow().getDecorView();
        waitFor(() -> shownHtml(page).contains("Page 1"));
        shadowOf(reader).clickMenuItem(R.id.action_bookmark);
        reader.onBackPressed();
        shadowOf(home).clickMenuItem(2);
        waitFor(() -> DatabaseManager.getInstance().listEntries().isEmpty());
        String marks = get(base + "library-user/bookmark/" + lane.isbn + "?access_token=" + ApiClient.getInstance().getAccessToken());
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
