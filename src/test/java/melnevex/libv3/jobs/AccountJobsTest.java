package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.ObServiceContext;

/** The store's account jobs, from FragmentTabs' drawer, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a tall screen lays out the whole drawer
public class AccountJobsTest {

    private static void until(Screens s, String what, BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(what + ", toast " + ShadowToast.getTextOfLatestToast() + " " + s.dump(), System.currentTimeMillis() < end);
            s.idle();
        }
    }

    private static boolean signedIn() {
        return UserManager.getInstance().getSession().isRegistered()
                && UserManager.getInstance().getSession().getAccount().getProfile() != null;
    }

    /** The drawer's guest header opens sign-in; a wrong password keeps the user out, the right one signs in. */
    @Test
    public void signInRefusesWrongPasswordThenSignsIn() throws Exception {
        Screens s = new Screens();
        s.signIn("wrong1");
        assertFalse(UserManager.getInstance().getSession().isRegistered());
        ((EditText) s.view(R.id.password)).setText("secret1");
        s.view(R.id.sign_in).performClick();
        until(s, "signed in", AccountJobsTest::signedIn);
        assertEquals("reader@example.com", UserManager.getInstance().getSession().getAccount().getUsername());
    }

    /** The guest taps the drawer header's name to sign in; sign-in's sign-up page registers a new account and signs it in. */
    @Test
    public void registerCreatesAccountAndSignsIn() throws Exception {
        Screens s = new Screens();
        String email = "new" + System.nanoTime() + "@example.com";
        s.home().findViewById(R.id.toolbar_title).performClick();
        android.view.View name = s.view(R.id.tv_name);
        while (!name.isClickable()) name = (android.view.View) name.getParent(); // where the tap lands
        name.performClick();
        s.view(R.id.sign_up).performClick();
        ((EditText) s.view(R.id.firstNameField)).setText("Nora");
        ((EditText) s.view(R.id.lastNameField)).setText("Field");
        ((EditText) s.view(R.id.emailField)).setText(email);
        ((EditText) s.view(R.id.passwordField)).setText("garden9");
        ((EditText) s.view(R.id.retypeField)).setText("garden9");
        ((CheckBox) s.view(R.id.termsCheckBox)).setChecked(true);
        s.view(R.id.registerButton).performClick();
        until(s, "registered", AccountJobsTest::signedIn);
        assertEquals(email, UserManager.getInstance().getSession().getAccount().getUsername());
    }

    /** Sign-in's forgot-password link asks the server for a reset mail; an unknown address is refused. */
    @Test
    public void forgotPasswordSendsResetMail() throws Exception {
        Screens s = new Screens();
        s.home().findViewById(R.id.toolbar_title).performClick();
        s.view(R.id.layout_profile).performClick();
        s.view(R.id.email_sign_in).performClick();
        s.view(R.id.forgot_password).performClick();
        ((EditText) s.view(R.id.edit_email)).setText("nobody@example.com");
        s.view(R.id.button_ok).performClick();
        until(s, "refused", () -> "Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) s.view(R.id.edit_email)).setText("reader@example.com");
        s.view(R.id.button_ok).performClick();
        until(s, "mail sent", () -> "Please check your Email.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The signed-in header opens the profile: its password page changes the password (and back). */
    @Test
    public void changePasswordFromProfile() throws Exception {
        Screens s = new Screens();
        s.signIn("secret1");
        until(s, "signed in", AccountJobsTest::signedIn);
        String[][] passes = {{"secret1", "secret2"}, {"secret2", "secret1"}}; // the second pass needs the first
        for (String[] pass : passes) {
            ShadowToast.reset();
            s.home().findViewById(R.id.toolbar_title).performClick();
            s.view(R.id.layout_profile).performClick();
            s.view(R.id.profileTab).performClick();
            ((EditText) s.view(R.id.old_password_input)).setText(pass[0]);
            ((EditText) s.view(R.id.new_password_input)).setText(pass[1]);
            ((EditText) s.view(R.id.confirm_password_input)).setText(pass[1]);
            s.view(R.id.save_password_button).performClick();
            until(s, "changed to " + pass[1], () -> "Successfully change password.".equals(ShadowToast.getTextOfLatestToast()));
            s.view(R.id.closeButton).performClick();
        }
    }

    /** The profile's action button signs the user out. */
    @Test
    public void signOutFromProfile() throws Exception {
        Screens s = new Screens();
        s.signIn("secret1");
        until(s, "signed in", AccountJobsTest::signedIn);
        s.home().findViewById(R.id.toolbar_title).performClick();
        s.view(R.id.layout_profile).performClick();
        s.view(R.id.actionButton).performClick();
        until(s, "signed out", () -> !UserManager.getInstance().getSession().isRegistered());
        assertEquals("You now logged out.", ShadowToast.getTextOfLatestToast());
    }

    /** The drawer's Logout entry signs the user out. */
    @Test
    public void signOutFromDrawer() throws Exception {
        Screens s = new Screens();
        s.signIn("secret1");
        until(s, "signed in", AccountJobsTest::signedIn);
        s.clickDrawerRow(s.home().getString(R.string.menu_logout));
        until(s, "signed out", () -> !UserManager.getInstance().getSession().isRegistered());
        assertEquals("You now logged out.", ShadowToast.getTextOfLatestToast());
    }

    /** The header's points open the message inbox, its tickets the notifications. */
    @Test
    public void headerOpensMessagesAndNotifications() throws Exception {
        Screens s = new Screens();
        s.signIn("secret1");
        until(s, "signed in", AccountJobsTest::signedIn);
        s.home().findViewById(R.id.toolbar_title).performClick();
        s.view(R.id.layout_points).performClick();
        s.waitFor("The summer shelf is open: new books every week."); // the app's announcement
        s.view(R.id.close_button).performClick();
        s.home().findViewById(R.id.toolbar_title).performClick();
        s.view(R.id.layout_ticket).performClick();
        s.view(R.id.notificationList);
        s.waitFor("Welcome");
    }

    /** The messages that a new reader's inbox shows are marked read on the server, which then counts none unread. */
    @Test
    public void inboxMarksItsShownMessagesRead() throws Exception {
        Screens s = BuyingJobsTest.signedInNewReader();
        s.home().findViewById(R.id.toolbar_title).performClick();
        s.view(R.id.layout_points).performClick();
        s.waitFor("The summer shelf is open: new books every week."); // the app's announcement
        s.view(R.id.user_tab_button).performClick();
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) s.idle();
        long user = UserManager.getInstance().getSession().getAccount().getToken().getUserId();
        assertEquals("the inbox lists the reader's two messages once", 2, ((ListView) s.view(R.id.user_message_list)).getCount());
        assertEquals(0, ObServiceContext.getInstance().requestUserCountNewMessage(StorageManager.folderName, "", "0", user)
                .loadDataFromNetwork().getData().getValue());
    }

    /**
     * A start with a signed-in session refreshes its access token, and so does the check every 15 minutes; a refresh
     * that the server refuses (a revoked refresh token) signs the user out and asks to sign in again.
     */
    @Test
    public void tokenRefreshesThenRefusedRefreshSignsOut() throws Exception {
        Screens before = new Screens();
        before.signIn("secret1");
        until(before, "signed in", AccountJobsTest::signedIn);
        final AuthToken first = UserManager.getInstance().getSession().getAccount().getToken();
        Screens s = new Screens(); // the app started again
        until(s, "refreshed at start", () -> UserManager.getInstance().getSession().getAccount().getToken() != first);
        UserManager.getInstance().getSession().getAccount().getToken().setRefreshToken("rt-revoked");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        until(s, "signed out", () -> !UserManager.getInstance().getSession().isRegistered());
        s.view(R.id.email_sign_in);
    }

    /** The drawer's inbox entry redeems a code once: the second use is refused. */
    @Test
    public void redeemCodeAddsItsItemOnce() throws Exception {
        Screens s = new Screens();
        s.signIn("secret1");
        until(s, "signed in", AccountJobsTest::signedIn);
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            s.clickDrawerRow("Inbox");
            ((EditText) s.view(R.id.edit_code)).setText("LIGHTHOUSE");
            s.view(R.id.button_submit).performClick();
            if (i == 0) s.waitFor("Redeem success");
        }
        until(s, "refused", () -> "This code has already been used".equals(ShadowToast.getTextOfLatestToast()));
        // the reader's library on the device holds the code's book, once
        java.util.function.LongSupplier copies = () -> melnevex.libv3.test.AutoDownloadHelper.getAllLibraryItems(s.home(), false)
                .stream().filter(info -> "B1004".equals(info.getIssueCode())).count();
        until(s, "B1004 in the library", () -> copies.getAsLong() > 0);
        assertEquals(1, copies.getAsLong());
    }
}
