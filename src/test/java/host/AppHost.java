package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.time.Duration;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The start command's host: runs an app of this project under Robolectric from its launcher activity, with the
 * stand-in server running, prints what the current screen shows and takes typed actions. It follows the
 * activities that the app starts (and hands their results back), and the dialogs that it shows.
 * Commands: show | click ID-or-TEXT | type ID TEXT | back | menu ID-or-TITLE | tab TEXT | wait MS | quit.
 * -Dhost.launcher=CLASS picks the launcher (default: the store app's Splashscreen); -Dhost.script="a; b"
 * runs the given commands instead of reading them from the standard input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /** The activities on screen, the top first, each with the request code it was started for (-1: none). */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private android.graphics.Bitmap frame;

    @Test
    public void run() throws Exception {
        frame = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
        String base = Servers.start();
        Servers.pointStoreApp(RuntimeEnvironment.getApplication());
        System.out.println("stand-in server: " + base);
        Servers.prepareDevice(RuntimeEnvironment.getApplication());
        // the device the host is: a model whose screen sizes the app knows (-Dhost.model picks another)
        org.robolectric.shadows.ShadowBuild.setModel(System.getProperty("host.model", "Galaxy Nexus"));
        Class<?> launcher = Class.forName(System.getProperty("host.launcher", "melnevex.libv3.ui.base.Splashscreen"));
        open(launcher.asSubclass(Activity.class), new Intent(), -1);
        settle(2000);
        show();
        String script = System.getProperty("host.script");
        Iterator<String> commands = script != null ? Arrays.asList(script.split(";")).iterator()
                : new BufferedReader(new InputStreamReader(System.in)).lines().iterator();
        while (commands.hasNext() && !stack.isEmpty()) {
            String line = commands.next().trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                act(line);
            } catch (Throwable t) {
                System.out.println("! " + t);
            }
            settle(1500);
            show();
        }
        System.out.println("host: done");
    }

    private void act(String line) {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "show":
                break;
            case "click":
            case "tab":
                click(find(arg));
                break;
            case "type": {
                String[] a = arg.split("\\s+", 2);
                ((EditText) find(a[0])).setText(a.length > 1 ? a[1] : "");
                break;
            }
            case "back":
                Dialog dialog = dialog();
                if (dialog != null) dialog.onBackPressed();
                else top().onBackPressed();
                break;
            case "menu":
                menu(arg);
                break;
            case "wait":
                settle(Long.parseLong(arg));
                break;
            default:
                System.out.println("! unknown command");
        }
    }

    private void open(Class<? extends Activity> cls, Intent intent, int requestCode) {
        System.out.println("-> " + cls.getName());
        stack.add(0, Robolectric.buildActivity(cls, intent).setup());
        requestCodes.add(0, requestCode);
    }

    private Activity top() {
        return stack.get(0).get();
    }

    /**
     * Runs the main looper's tasks due in the next millis, a bounded number of them (a view that re-posts its own task
     * at once, as the audio shop's items do, never lets the looper settle), and moves the clock on by millis.
     */
    public static void idleFor(long millis) {
        org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
        long until = android.os.SystemClock.uptimeMillis() + millis;
        for (int i = 0; i < 5000; i++) {
            long next = main.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > until) break;
            main.runOneTask();
        }
        long left = until - android.os.SystemClock.uptimeMillis();
        if (left > 0) org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(left));
    }

    /** Runs the main looper while background work answers, then follows started and finished activities. */
    private void settle(long millis) {
        for (boolean changed = true; changed; ) {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                // the app's clock moves with the real one, so its delayed posts and timeouts come due
                idleFor(20);
                // a frame: drawing runs the views' scroll animations (a drawer's slide) as a screen would
                for (ActivityController<? extends Activity> controller : stack) {
                    controller.get().getWindow().getDecorView().draw(new android.graphics.Canvas(frame));
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
            changed = follow();
        }
    }

    private boolean follow() {
        if (!stack.isEmpty() && rotate(stack.get(0))) return true;
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            int requestCode = -1;
            for (ActivityController<? extends Activity> controller : stack) {
                ShadowActivity.IntentForResult started = shadowOf(controller.get()).peekNextStartedActivityForResult();
                if (started != null && started.intent.filterEquals(next)) {
                    shadowOf(controller.get()).getNextStartedActivityForResult();
                    requestCode = started.requestCode;
                    break;
                }
            }
            if (next.getComponent() == null) {
                System.out.println("-> outside the app: " + next);
                return true;
            }
            try {
                open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next, requestCode);
            } catch (ClassNotFoundException e) {
                System.out.println("! " + e);
            }
            return true;
        }
        for (int i = 0; i < stack.size(); i++) {
            ActivityController<? extends Activity> done = stack.get(i);
            if (!done.get().isFinishing()) continue;
            int requestCode = requestCodes.remove(i);
            stack.remove(i);
            ShadowActivity finished = shadowOf(done.get());
            done.pause().stop().destroy();
            System.out.println("<- " + done.get().getClass().getSimpleName() + " finished");
            if (i < stack.size() && requestCode >= 0) {
                shadowOf(stack.get(i).get()).receiveResult(done.getIntent(), finished.getResultCode(), finished.getResultIntent());
            }
            if (i == 0 && !stack.isEmpty()) stack.get(0).resume();
            return true;
        }
        return false;
    }

    /** Turns the device as the top activity asks, recreating it as a device without configChanges does. */
    private boolean rotate(ActivityController<? extends Activity> controller) {
        int requested = controller.get().getRequestedOrientation();
        boolean land = requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        boolean port = requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        int current = controller.get().getResources().getConfiguration().orientation;
        if ((land && current != Configuration.ORIENTATION_LANDSCAPE) || (port && current != Configuration.ORIENTATION_PORTRAIT)) {
            System.out.println("~ device turned to " + (land ? "landscape" : "portrait"));
            RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
            controller.recreate();
            return true;
        }
        return false;
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private List<View> visibleViews() {
        List<View> views = new ArrayList<>();
        Dialog dialog = dialog();
        if (dialog != null) collect(dialog.getWindow().getDecorView(), views);
        collect(top().getWindow().getDecorView(), views);
        return views;
    }

    private void collect(View view, List<View> out) {
        if (!view.isShown()) return;
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void show() {
        if (stack.isEmpty()) {
            System.out.println("(no screen: the app finished)");
            return;
        }
        System.out.println("== " + top().getClass().getSimpleName() + (dialog() != null ? " + dialog" : "")
                + ": " + top().getTitle());
        for (View view : visibleViews()) {
            String id = idName(view);
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
            if (text != null && text.length() > 0) {
                System.out.println("  [" + id + "] " + text.toString().replace('\n', ' '));
            } else if (!id.isEmpty() && view.isClickable()) {
                System.out.println("  [" + id + "] (" + view.getClass().getSimpleName() + ")");
            }
        }
        for (MenuItem item : menuItems()) {
            if (item.isVisible()) System.out.println("  menu: " + item.getTitle());
        }
    }

    private View find(String target) {
        View contains = null;
        for (View view : visibleViews()) {
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
            if (target.equals(idName(view)) || (text != null && target.equalsIgnoreCase(text.toString()))) return view;
            if (contains == null && text != null && text.toString().toLowerCase().contains(target.toLowerCase())) {
                contains = view;
            }
        }
        if (contains == null) throw new IllegalArgumentException("no view " + target);
        return contains;
    }

    private void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        view.performClick();
    }

    private List<MenuItem> menuItems() {
        List<MenuItem> items = new ArrayList<>();
        try {
            Menu menu = new PopupMenu(top(), top().getWindow().getDecorView()).getMenu();
            top().onCreateOptionsMenu(menu);
            top().onPrepareOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) items.add(menu.getItem(i));
        } catch (RuntimeException e) {
            // a screen whose menu needs more than its activity: no menu listed
        }
        return items;
    }

    private void menu(String target) {
        for (MenuItem item : menuItems()) {
            if (target.equalsIgnoreCase(String.valueOf(item.getTitle())) || target.equals(
                    item.getItemId() == 0 ? "" : top().getResources().getResourceEntryName(item.getItemId()))) {
                top().onOptionsItemSelected(item);
                return;
            }
        }
        if (target.equals("home")) shadowOf(top()).clickMenuItem(android.R.id.home);
        else throw new IllegalArgumentException("no menu item " + target);
    }
}
