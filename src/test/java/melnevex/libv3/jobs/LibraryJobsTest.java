package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONObject;

import host.Servers;
import melnevex.lib.ookbeeme.service.account2.UserProfile;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryInfo;
import melnevex.lib.request.AppSession;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.utilities.LibraryDownloadUtils;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.fragments.ScreenHolder;

/** The library jobs as a signed-in user reaches them from the store's home (FragmentTabs). */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
    private Activity home;

    @Before
    public void signInAndStart() throws Exception {
        home = startSignedIn("reader@example.com", "secret1");
    }

    /** The app-wide request managers outlive a test's application: they start again with the next one. */
    @After
    public void stopAppRequests() {
        for (SpiceManager manager : new SpiceManager[]{MelnevexConfig.getInstance().getServiceConfig().getSpiceManagerApplication(),
                MelnevexConfig.getInstance().getServiceConfig().getLibrarySpiceManagerApplication()}) {
            if (manager.isStarted()) manager.shouldStop();
        }
    }

    /** Starts the store's home with the stand-in server, as the given user after SignInDialog's sign-in. */
    static Activity startSignedIn(String user, String password) throws Exception {
        Servers.start();
        Application app = RuntimeEnvironment.getApplication();
        Servers.pointStoreApp(app);
        Servers.prepareDevice(app);
        // the end of SignInDialog's sign-in: the account's token and profile become the session
        AuthToken token = UserManager.getInstance().getRestClient().getAccountService()
                .requestTokenByLogin(user, password, "test", "Android", "MELNEVEX_ANDROID_001")
                .loadDataFromNetwork().getData();
        UserManager.getInstance().setUser(new UserSession(user), token, true, false);
        UserManager.getInstance().getSession().getAccount().setProfileDetail(UserManager.getInstance().getRestClient()
                .getAccountService().createProfileRequest(token).loadDataFromNetwork().getData());
        // the profile part of a stored signed-in session (nothing in the sign-in sets it yet)
        UserManager.getInstance().getSession().getAccount().setProfile(new UserProfile(new JSONObject()
                .put("userId", token.getUserId()).put("melnevexId", user).put("melnevexNumericId", token.getUserId())));
        return Robolectric.buildActivity(FragmentTabs.class).setup().get();
    }

    @Test
    public void libraryShelfListsTheUsersItems() throws Exception {
        // the drawer's "Library" item (99044)
        ScreenHolder.getInstance().getScreen().showAlert(home.getString(R.string.screen_reward), home.getString(R.string.screen_reward));

        assertNotNull(waitForText(home, "Mountain Tea Houses"));
        assertNotNull(waitForText(home, "Circuit Weekly"));
    }

    @Test
    public void anExpiredCourseOffersRenewalInsteadOfOpening() throws Exception {
        // the server's library row of a SkillLane course whose rental has run out
        UserLibraryInfo course = new UserLibraryInfo(new ObjectMapper().readValue("{\"code\":\"S5001\",\"itemType\":\"Skilllane\","
                + "\"displayName\":\"Java in Ten Lessons\",\"expired\":true}", GetMagazineLibraryInfo.class));
        course.saveToDatabase(home, AppSession.getInstance().getStorage().getUserId());
        Boolean[] opened = new Boolean[1];

        LibraryDownloadUtils.getLibraryUtils().openIfAvailable("S5001", "Java in Ten Lessons", (FragmentActivity) home,
                MelnevexConfig.getInstance().getServiceConfig().getLibrarySpiceManagerApplication(), result -> opened[0] = result);

        assertEquals(Boolean.FALSE, opened[0]);
        assertNotNull(waitForText(home, home.getString(R.string.skilllane_expired_message)));
    }

    /** Waits (up to 20 s, running the main looper) until the home screen or a dialog shows the text. */
    static TextView waitForText(Activity home, String text) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            TextView found = find(home.getWindow().getDecorView(), text);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (found == null && dialog.isShowing()) found = find(dialog.getWindow().getDecorView(), text);
            }
            if (found != null) return found;
            assertTrue("no screen shows \"" + text + "\"", System.currentTimeMillis() < end);
        }
    }

    static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
