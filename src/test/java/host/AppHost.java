package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start command's host: runs an app of this project under Robolectric from its launcher activity, with the
 * stand-in server running, prints what the current screen shows and takes typed actions. It follows the
 * activities that the app starts (and hands their results back), and the dialogs that it shows.
 * Commands: show | click ID-or-TEXT | click ID in TEXT | hold ID-or-TEXT (long-press) | type ID-or-HINT TEXT (or type TEXT: the newest
 * window's only field) | scroll [TEXT] | back | menu ID-or-TITLE | tab TEXT | link TEXT-or-URL (a web page's link) | wait MS
 * | push [LINK] (a tapped push notification, with the link in its data) | start (the launcher icon, once the app finished) | quit.
 * -Dhost.launcher=CLASS picks the launcher (default: the store app's Splashscreen); -Dhost.script="a; b"
 * runs the given commands instead of reading them from the standard input; -Dhost.debug=true shows the debug label.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /** The activities on screen, the top first, each with the request code it was started for (-1: none). */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** The activities that another covers, stopped as a device stops them. */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    /** The services that the app started and no bind made, each run once. */
    private final Map<ComponentName, Service> started = new HashMap<>();
    /** The window that has focus: the newest focusable one, as on a device. */
    private View focused;
    private android.graphics.Bitmap frame;
    /** Each web view's page as last seen (its loads) and its HTML; the toasts printed so far. */
    private final Map<WebView, List<Object>> loads = new WeakHashMap<>();
    private final Map<WebView, String> pages = new WeakHashMap<>();
    private int toasts;
    private static final Pattern LOCAL = Pattern.compile("https?://(127\\.0\\.0\\.1|localhost)[:/]");
    private static final Pattern LINK = Pattern.compile("(?is)<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>");

    @Test
    public void run() throws Exception {
        frame = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
        String base = Servers.start();
        Servers.pointStoreApp(RuntimeEnvironment.getApplication());
        System.out.println("stand-in server: " + base);
        Servers.prepareDevice(RuntimeEnvironment.getApplication());
        // a tester's run (-Dhost.debug=true): the app's forced debug mode shows its debug label
        melnevex.lib.debug.DebugSettings.setDebugEnabled(Boolean.getBoolean("host.debug"));
        // as on a device, choosing a spinner's chosen entry again tells no listener
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // the device the host is: a model whose screen sizes the app knows (-Dhost.model picks another)
        org.robolectric.shadows.ShadowBuild.setModel(System.getProperty("host.model", "Galaxy Nexus"));
        open(launcher(), new Intent(), -1);
        settle(2000);
        show();
        String script = System.getProperty("host.script");
        Iterator<String> commands = script != null ? Arrays.asList(script.split(";")).iterator()
                : new BufferedReader(new InputStreamReader(System.in)).lines().iterator();
        while (commands.hasNext()) {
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

    private void act(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "show":
                break;
            case "click":
            case "tab":
                press(arg.contains(" in ") && !shows(arg) ? inRowOf(arg.split(" in ", 2)) : find(arg), false);
                break;
            case "hold":
                press(find(arg), true);
                break;
            case "type":
                type(arg);
                break;
            case "link":
                link(arg);
                break;
            case "scroll": // the shown lists down by half their height; or down, then up, until the text shows
                for (int i = 0; i < (arg.isEmpty() ? 1 : 60) && (arg.isEmpty() || !shows(arg)); i++, settle(100)) {
                    int direction = i < 30 ? 1 : -1;
                    for (View view : visibleViews()) {
                        if (!view.canScrollVertically(direction)) continue;
                        if (view instanceof AbsListView) ((AbsListView) view).scrollListBy(direction * view.getHeight() / 2);
                        else view.scrollBy(0, direction * view.getHeight() / 2);
                    }
                }
                break;
            case "back":
                View window = windows().get(0);
                if (window == top().getWindow().getDecorView()) {
                    top().onBackPressed();
                } else { // a dialog or popup window takes the key
                    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            case "menu":
                menu(arg);
                break;
            case "wait": // the app's clock moves by the whole wait, as a device's does
                long millis = Long.parseLong(arg), until = SystemClock.uptimeMillis() + millis;
                settle(millis);
                idleFor(until - SystemClock.uptimeMillis());
                break;
            case "push": // a tapped push notification: Parse's push service hands the tap to the app's receiver
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.parse.push.intent.OPEN")
                        .setClassName(RuntimeEnvironment.getApplication(), "melnevex.libv3.ParsePush.ParsePushReceiver")
                        .putExtra("com.parse.Data", (arg.isEmpty() ? new JSONObject() : new JSONObject().put("link", arg)).toString()));
                break;
            case "start": // the launcher icon: a finished app starts again, in the same process, its data kept
                if (stack.isEmpty()) open(launcher(), new Intent(), -1);
                break;
            default:
                System.out.println("! unknown command");
        }
    }

    private static Class<? extends Activity> launcher() throws ClassNotFoundException {
        return Class.forName(System.getProperty("host.launcher", "melnevex.libv3.ui.base.Splashscreen")).asSubclass(Activity.class);
    }

    /** Opens the activity over the top one, which a device pauses first and stops once it is covered. */
    private void open(Class<? extends Activity> cls, Intent intent, int requestCode) {
        System.out.println("-> " + cls.getName());
        ActivityController<? extends Activity> covered = stack.isEmpty() ? null : stack.get(0);
        if (covered != null) covered.pause();
        stack.add(0, show(Robolectric.buildActivity(cls, intent), null));
        requestCodes.add(0, requestCode);
        if (covered != null) {
            covered.stop();
            stopped.add(covered);
        }
    }

    /**
     * setup()'s steps (with a saved state, recreate()'s), their visible() done here: that one runs the looper until it
     * is idle, which a view that re-posts its task at once never lets it be; the looper runs bounded instead (idleFor).
     */
    private static ActivityController<? extends Activity> show(ActivityController<? extends Activity> controller, Bundle state) {
        controller.create(state).start();
        if (state != null) controller.restoreInstanceState(state);
        controller.postCreate(state).resume();
        Activity activity = controller.get();
        activity.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        ReflectionHelpers.setField(Activity.class, activity, "mDecor", activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "makeVisible");
        idleFor(0);
        return controller.topActivityResumed(true);
    }

    private Activity top() {
        return stack.get(0).get();
    }

    /**
     * Runs the main looper's tasks due in the next millis, a bounded number of them (a view that re-posts its own task
     * at once, as the audio shop's items do, never lets the looper settle), and moves the clock on by millis. Opening
     * an activity runs the looper this way too.
     */
    public static void idleFor(long millis) {
        org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
        long until = SystemClock.uptimeMillis() + millis;
        for (int i = 0; i < 5000; i++) {
            long next = main.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > until) break;
            main.runOneTask();
        }
        long left = until - SystemClock.uptimeMillis();
        if (left > 0) org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(left));
    }

    /** Runs the main looper while background work answers, then follows started and finished activities. */
    private void settle(long millis) {
        for (boolean changed = true; changed; ) {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                focus();
                // the app's clock moves on 20 ms a pass, so its delayed posts and timeouts come due (a pass takes
                // longer than that: a wait makes up the rest)
                idleFor(20);
                loadPages();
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
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            try {
                startService(service);
            } catch (Throwable t) {
                System.out.println("! " + t);
            }
            return true;
        }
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
            if (broughtForward(next)) return true;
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
            // as on a device: the finished one pauses, the one it uncovers restarts, hears the result and resumes,
            // then the finished one stops and is destroyed
            boolean running = !stopped.remove(done);
            if (running) done.pause();
            System.out.println("<- " + done.get().getClass().getSimpleName() + " finished");
            ActivityController<? extends Activity> below = i < stack.size() ? stack.get(i) : null;
            boolean uncovered = i == 0 && below != null && !below.get().isFinishing();
            if (uncovered && stopped.remove(below)) below.restart();
            if (below != null && requestCode >= 0) {
                shadowOf(below.get()).receiveResult(done.getIntent(), finished.getResultCode(), finished.getResultIntent());
            }
            if (uncovered) below.resume();
            if (running) done.stop();
            done.destroy();
            return true;
        }
        return false;
    }

    /**
     * Brings a singleTask activity that the stack holds forward when it is started again, as a device does: the ones
     * above it finish, and it hears the intent (onNewIntent) before it restarts and resumes.
     */
    private boolean broughtForward(Intent next) {
        int at = 0;
        while (at < stack.size() && !stack.get(at).get().getClass().getName().equals(next.getComponent().getClassName())) at++;
        if (at == stack.size() || ((ActivityInfo) ReflectionHelpers.getField(stack.get(at).get(), "mActivityInfo")).launchMode
                != ActivityInfo.LAUNCH_SINGLE_TASK) return false;
        System.out.println("-> " + next.getComponent().getClassName() + " (brought forward)");
        for (int i = 0; i < at; i++) stack.get(i).get().finish();
        if (at == 0) stack.get(0).pause().newIntent(next).resume();
        else stack.get(at).newIntent(next);
        return true;
    }

    /**
     * Gives focus as a device does: to the newest window that takes it (an opened activity, a dialog; not a popup
     * that takes no focus), and takes it from the window that had it, which a device tells as well.
     */
    private void focus() {
        if (stack.isEmpty()) return;
        for (View window : windows()) {
            if ((((WindowManager.LayoutParams) window.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) continue;
            if (window == focused || window.getViewRootImpl() == null) return;
            if (focused != null && focused.getViewRootImpl() != null) {
                ((ShadowViewRootImpl) Shadow.extract(focused.getViewRootImpl())).callWindowFocusChanged(false);
            }
            focused = window;
            ((ShadowViewRootImpl) Shadow.extract(window.getViewRootImpl())).callWindowFocusChanged(true);
            return;
        }
    }

    /** Runs a service that the app started, as the device does: in the instance that a bind made, else in a new one. */
    private void startService(Intent intent) throws Exception {
        // another app's service (Play services' analytics, the Play store's billing): the host starts only the app's own
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("~ service " + intent + ": another app's, not started");
            return;
        }
        Object bound = ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()), "realBoundServices");
        Object record = ((Map<?, ?>) ReflectionHelpers.getField(bound, "records")).get(intent.getComponent());
        Service service = record == null ? null : ReflectionHelpers.getField(record, "service");
        if (service == null) service = started.get(intent.getComponent());
        if (service == null) {
            service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Service.class), intent).create().get();
            started.put(intent.getComponent(), service);
        }
        System.out.println("-> service " + service.getClass().getName());
        service.onStartCommand(intent, 0, 1);
    }

    /** Turns the device as the top activity asks, recreating it as a device does unless its configChanges take the turn. */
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
            ActivityInfo info = ReflectionHelpers.getField(controller.get(), "mActivityInfo"); // its manifest entry
            if ((info.configChanges & ActivityInfo.CONFIG_ORIENTATION) != 0) {
                controller.configurationChange(); // the activity takes the turn itself (configChanges)
                return true;
            }
            // a new instance from the saved state, as recreate() makes it, shown with the looper bounded (show)
            Bundle state = new Bundle();
            controller.pause().saveInstanceState(state).stop().destroy();
            stack.set(0, show(Robolectric.buildActivity(controller.get().getClass(), controller.get().getIntent()), state));
            return true;
        }
        return false;
    }

    /** The windows on screen, the newest first (popups, dialogs), down to the top activity's own. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        String[] names = global.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            windows.add(global.getRootView(names[i]));
            if (windows.get(windows.size() - 1) == top().getWindow().getDecorView()) break;
        }
        return windows;
    }

    private List<View> visibleViews() {
        List<View> views = new ArrayList<>();
        for (View window : windows()) collect(window, views);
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
        return idName(view.getId());
    }

    private static String idName(int id) {
        try {
            return id == View.NO_ID || id == 0 ? "" : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return ""; // an id made in code
        }
    }

    private void show() {
        if (stack.isEmpty()) {
            System.out.println("(no screen: the app finished; start opens it again)");
            return;
        }
        System.out.println("== " + top().getClass().getSimpleName() + (windows().size() > 1 ? " + dialog" : "")
                + ": " + top().getTitle());
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (View view : visibleViews()) {
            String id = idName(view);
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
            if (view instanceof WebView) {
                String url = shadowOf((WebView) view).getLastLoadedUrl(), page = text(pages.getOrDefault(view, ""));
                System.out.println("  [" + id + "] (page" + (url != null ? " " + url : "") + ") "
                        + (page.length() > 300 ? page.substring(0, 300) + "..." : page));
                for (Matcher link = LINK.matcher(pages.getOrDefault(view, "")); link.find(); ) {
                    System.out.println("  link: " + text(link.group(2)) + " -> " + link.group(1));
                }
            } else if (text != null && text.length() > 0) {
                System.out.println("  [" + id + "] " + text.toString().replace('\n', ' '));
            } else if (view instanceof EditText) {
                CharSequence hint = ((EditText) view).getHint();
                System.out.println("  [" + id + "] (field" + (hint != null ? ": " + hint : "") + ")");
            } else if (!id.isEmpty() && view.isClickable()) {
                CharSequence description = view.getContentDescription();
                System.out.println("  [" + id + "] (" + view.getClass().getSimpleName() + (description != null ? ": " + description : "") + ")");
            }
        }
        for (MenuItem item : menuItems()) {
            if (item.isVisible()) System.out.println("  menu: " + item.getTitle());
        }
    }

    /** Whether a shown view has this id or this whole text. */
    private boolean shows(String target) {
        return match(target, false) != null;
    }

    /** The view with the id {@code idAndText[0]} nearest to the view {@code idAndText[1]}: a button in a row that the text names. */
    private View inRowOf(String[] idAndText) {
        for (View row = find(idAndText[1]); row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
            View view = row.findViewById(row.getResources().getIdentifier(idAndText[0], "id", row.getContext().getPackageName()));
            if (view != null) return view;
        }
        throw new IllegalArgumentException("no view " + idAndText[0] + " in " + idAndText[1]);
    }

    private View find(String target) {
        View found = match(target, true);
        if (found == null) throw new IllegalArgumentException("no view " + target);
        return found;
    }

    /**
     * The shown view with this id or this whole text, one on the screen first; one beside the screen is scrolled onto
     * it where a parent scrolls to it (a tab strip), as a device's user swipes it into view, and is then taken in its
     * turn; one that stays beside it (a pager's next page: a pager does not scroll to it) only where no other shows;
     * else, where {@code contains}, the first whose text holds it.
     */
    private View match(String target, boolean contains) {
        View holder = null, beside = null;
        for (View view : visibleViews()) {
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
            if (view instanceof EditText && text.length() == 0) text = ((EditText) view).getHint();
            if (target.equals(idName(view)) || (text != null && target.equalsIgnoreCase(text.toString()))) {
                if (onScreen(view)) return view;
                Rect drawn = new Rect();
                view.getDrawingRect(drawn); // its bounds in its own scrolled coordinates, as requestRectangleOnScreen takes them
                view.requestRectangleOnScreen(drawn, true);
                if (onScreen(view)) return view;
                if (beside == null) beside = view;
            }
            if (contains && holder == null && text != null && text.toString().toLowerCase().contains(target.toLowerCase())) {
                holder = view;
            }
        }
        return beside != null ? beside : holder;
    }

    /** Whether the view's centre is on the screen. */
    private static boolean onScreen(View view) {
        int[] at = centre(view);
        return at[0] >= 0 && at[1] >= 0 && at[0] < view.getRootView().getWidth() && at[1] < view.getRootView().getHeight();
    }

    /** The view's centre in its window. */
    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /** Taps (or long-presses) the list row that the view is in, else the nearest clickable view that it is in. */
    private void press(View view, boolean hold) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView && !(v.getParent() instanceof Spinner)) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                if (list.getAdapter() instanceof ListAdapter && !((ListAdapter) list.getAdapter()).isEnabled(position)) {
                    throw new IllegalStateException("row not enabled: no click");
                }
                if (!hold) {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return;
                } else if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
            if (hold ? v.isLongClickable() : v.isClickable()) {
                if (hold) v.performLongClick();
                else v.performClick();
                return;
            }
            Object listeners = ReflectionHelpers.getField(v, "mListenerInfo");
            if (!hold && listeners != null && ReflectionHelpers.getField(listeners, "mOnTouchListener") != null) {
                tap(v, view); // a view that reads touches (a pager's, an image's gestures) hears a tap's touches
                return;
            }
        }
        if (hold) throw new IllegalArgumentException("nothing to long-press");
        view.performClick();
    }

    /**
     * Taps as a device does: a touch down and up at the view's centre, given to the view that reads touches, then runs
     * the looper past the wait in which a second tap would make a double tap.
     */
    private void tap(View reader, View view) {
        int[] at = centre(view), origin = new int[2];
        reader.getLocationInWindow(origin);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] - origin[0], at[1] - origin[1], 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            reader.dispatchTouchEvent(event);
            event.recycle();
            idleFor(50);
        }
        idleFor(ViewConfiguration.getDoubleTapTimeout() + 50);
    }

    /** Types into the field with this id or hint, else (all of the text) into the newest window's only field. */
    private void type(String arg) {
        String[] a = arg.split("\\s+", 2);
        List<View> fields = new ArrayList<>();
        collect(windows().get(0), fields);
        fields.removeIf(view -> !(view instanceof EditText));
        for (View view : visibleViews()) {
            CharSequence hint = view instanceof EditText ? ((EditText) view).getHint() : null;
            if (view instanceof EditText && (a[0].equals(idName(view)) || (hint != null && hint.toString().contains(a[0])))) {
                ((EditText) view).setText(a.length > 1 ? a[1] : "");
                return;
            }
        }
        if (fields.size() != 1) throw new IllegalArgumentException("no field " + a[0]);
        ((EditText) fields.get(0)).setText(arg);
    }

    /** Follows a link of a shown web page, as a tap on it does: the page's client may take it over. */
    private void link(String target) {
        for (View view : visibleViews()) {
            for (Matcher link = LINK.matcher(pages.getOrDefault(view, "")); link.find(); ) {
                if (target.equals(link.group(1)) || target.equalsIgnoreCase(text(link.group(2)))) {
                    if (!client((WebView) view).shouldOverrideUrlLoading((WebView) view, link.group(1))) {
                        ((WebView) view).loadUrl(link.group(1));
                    }
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no link " + target);
    }

    private static String text(String html) {
        return html.replaceAll("(?is)<(head|script|style)\\b.*?</\\1>", " ").replaceAll("<[^>]*>", " ")
                .replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
    }

    private static WebViewClient client(WebView web) {
        return shadowOf(web).getWebViewClient() != null ? shadowOf(web).getWebViewClient() : new WebViewClient();
    }

    /**
     * What a device's web view does with what was loaded into it: a page from this machine is fetched (its
     * redirects offered to the page's client as links; another address is not fetched), and the client hears that
     * the page started and finished.
     */
    private void loadPages() {
        if (stack.isEmpty()) return;
        for (View view : visibleViews()) {
            if (!(view instanceof WebView)) continue;
            WebView web = (WebView) view;
            if (!loads.containsKey(web)) { // a device lays the web view out (Robolectric's has no frame): it hears its size
                ReflectionHelpers.callInstanceMethod(WebView.class, web, "onSizeChanged", ClassParameter.from(int.class, web.getRootView().getWidth()),
                        ClassParameter.from(int.class, web.getRootView().getHeight()), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
            }
            ShadowWebView shadow = shadowOf(web);
            List<Object> load = Arrays.asList(shadow.getLastLoadedUrl(), shadow.getLastLoadDataWithBaseURL(), shadow.getLastLoadData());
            List<Object> before = loads.put(web, load);
            if (load.equals(before) || load.equals(Arrays.asList(null, null, null))) continue;
            String url = shadow.getLastLoadedUrl();
            if (url == null || (before != null && url.equals(before.get(0)))) { // data loaded with its base URL
                ShadowWebView.LoadDataWithBaseURL data = shadow.getLastLoadDataWithBaseURL();
                pages.put(web, data != null ? data.data : shadow.getLastLoadData().data);
                url = data != null && data.historyUrl != null ? data.historyUrl : "about:blank";
            } else if (url.startsWith("javascript:")) {
                continue;
            }
            try {
                for (client(web).onPageStarted(web, url, null); url.startsWith("http"); client(web).onPageStarted(web, url, null)) {
                    if (!LOCAL.matcher(url).lookingAt()) { // only this machine's pages are fetched
                        pages.put(web, "(not fetched: " + url + " is not on this machine)");
                        break;
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(5000);
                    String next = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
                    if (next == null) {
                        pages.put(web, new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                        break;
                    }
                    if (client(web).shouldOverrideUrlLoading(web, next)) break;
                    url = next;
                }
                client(web).onPageFinished(web, url);
            } catch (java.io.IOException e) {
                client(web).onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), url);
            }
        }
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
            if (item.isVisible() && (target.equalsIgnoreCase(String.valueOf(item.getTitle())) || target.equals(
                    idName(item.getItemId())))) {
                top().onOptionsItemSelected(item);
                return;
            }
        }
        if (target.equals("home")) shadowOf(top()).clickMenuItem(android.R.id.home);
        else throw new IllegalArgumentException("no menu item " + target);
    }
}
