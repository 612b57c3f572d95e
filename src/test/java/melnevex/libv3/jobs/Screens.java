package melnevex.libv3.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.Servers;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;

/** Starts the store's home against the stand-in server and looks for what its screens and dialogs show. */
final class Screens {
    private static Application lastTest;
    final List<Activity> screens = new ArrayList<>();
    private final ActivityController<FragmentTabs> home;
    private final Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);

    Screens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (app != lastTest) {
            // the session and the app-wide request managers outlive a test's application: each test begins as a
            // guest, and the managers start again with their first user
            UserManager.getInstance().setUser(new UserSession("Guest", false), new AuthToken(), false, false);
            // as on a device, unbinding does not report the service as disconnected
            org.robolectric.Shadows.shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
            for (com.octo.android.robospice.SpiceManager manager : new com.octo.android.robospice.SpiceManager[]{
                    MelnevexConfig.getInstance().getServiceConfig().getSpiceManagerApplication(),
                    MelnevexConfig.getInstance().getServiceConfig().getLibrarySpiceManagerApplication()}) {
                if (manager.isStarted()) manager.shouldStop();
            }
            // a fresh device's background queue: an earlier test's screens never close, and a task that they left
            // polling (the download queue's) would hold the shared one
            org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
            lastTest = app;
        }
        Servers.start();
        Servers.pointStoreApp(app);
        Servers.prepareDevice(app);
        home = Robolectric.buildActivity(FragmentTabs.class).setup();
        screens.add(home.get());
    }

    FragmentTabs home() {
        return (FragmentTabs) screens.get(0);
    }

    /** Runs the main looper (and follows started activities) until a shown screen holds the text; 20 s at most. */
    TextView waitFor(String text) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(20)) {
            idle();
            for (View root : roots()) {
                View found = find(root, text, 0);
                if (found != null) return (TextView) found;
            }
            assertTrue("no screen shows \"" + text + "\" in " + dump(), System.currentTimeMillis() < end);
        }
    }

    /** The shown view with this id, in the newest dialog or screen that has one. */
    <T extends View> T view(int id) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            idle();
            List<View> roots = roots();
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = find(roots.get(i), null, id);
                if (found != null) return (T) found;
            }
            assertTrue("no view " + id + " in " + dump(), System.currentTimeMillis() < end);
        }
    }

    boolean shows(String text) {
        idle();
        for (View root : roots()) {
            if (find(root, text, 0) != null) return true;
        }
        return false;
    }

    /** Whether the shown view with this id (a dialog's list, a shop's page) holds the text. */
    boolean shows(int partId, String text) throws Exception {
        return find(view(partId), text, 0) != null;
    }

    /** Runs the main looper until the shown view with this id holds the text; 20 s at most. */
    void waitFor(int partId, String text) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !shows(partId, text); Thread.sleep(20)) {
            assertTrue("\"" + text + "\" not in view " + partId + ": " + dump(), System.currentTimeMillis() < end);
        }
    }

    void idle() {
        host.AppHost.idleFor(50);
        // a frame: drawing runs the views' scroll animations (the drawer's slide) as a screen would
        for (Activity screen : screens) screen.getWindow().getDecorView().draw(new Canvas(frame));
        Intent next = shadowOf(screens.get(screens.size() - 1)).getNextStartedActivity();
        if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(FragmentTabs.class.getName())) {
            home.pause().newIntent(next).resume(); // singleTask: as on a device, the home comes forward
        } else if (next != null && next.getComponent() != null) {
            try {
                screens.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks the list row (drawer item, menu entry) that shows the text. */
    void clickRow(String text) throws Exception {
        View row = waitFor(text);
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Opens the drawer and clicks its row that shows the text, scrolling the drawer down to it. */
    void clickDrawerRow(String text) throws Exception {
        home().findViewById(R.id.toolbar_title).performClick();
        android.widget.ListView drawer = home().findViewById(R.id.or);
        for (int i = 0; i < drawer.getCount() && !shows(text); i++) {
            drawer.setSelection(i);
            idle();
        }
        clickRow(text);
    }

    /** As clickDrawerRow, for the row whose text is exactly this ("News", where "Newspapers" is also a row). */
    void clickDrawerRowNamed(String text) throws Exception {
        home().findViewById(R.id.toolbar_title).performClick();
        android.widget.ListView drawer = home().findViewById(R.id.or);
        View row = null;
        for (int i = 0; i < drawer.getCount() && row == null; i++) {
            drawer.setSelection(i);
            idle();
            row = named(drawer, text);
        }
        assertTrue("no drawer row \"" + text + "\" in " + dump(), row != null);
        while (row.getParent() != drawer) row = (View) row.getParent();
        int position = drawer.getPositionForView(row);
        drawer.performItemClick(row, position, drawer.getItemIdAtPosition(position));
    }

    /** The shown text view under this view whose whole text is the text. */
    static TextView named(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = named(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether a shown text view under this view has the whole text. */
    static boolean holds(View view, String text) {
        return named(view, text) != null;
    }

    /** Signs the seeded reader in through the drawer's guest header and the sign-in dialog. */
    void signIn(String password) throws Exception {
        home().findViewById(R.id.toolbar_title).performClick();
        view(R.id.layout_profile).performClick();
        view(R.id.email_sign_in).performClick();
        ((EditText) view(R.id.email)).setText("reader@example.com");
        ((EditText) view(R.id.password)).setText(password);
        view(R.id.sign_in).performClick();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) idle();
    }

    /** Signs another account in the same way. */
    void signIn(String user, String password) throws Exception {
        home().findViewById(R.id.toolbar_title).performClick();
        view(R.id.layout_profile).performClick();
        view(R.id.email_sign_in).performClick();
        ((EditText) view(R.id.email)).setText(user);
        ((EditText) view(R.id.password)).setText(password);
        view(R.id.sign_in).performClick();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) idle();
    }

    /** What the shown screens and dialogs hold: their texts and view ids. */
    String dump() {
        StringBuilder out = new StringBuilder();
        for (View root : roots()) dump(root, out);
        return out.toString();
    }

    private static void dump(View view, StringBuilder out) {
        if (!view.isShown()) return;
        String id = "";
        try {
            id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            // no name
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (!id.isEmpty() || (text != null && text.length() > 0)) out.append('[').append(id).append(' ').append(text).append("] ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Activity screen : screens) roots.add(screen.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    private static View find(View view, String text, int id) {
        if (!view.isShown()) return null;
        if (text == null ? view.getId() == id
                : view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
