package melnevex.libv3.ui.base.tabs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.Servers;
import melnevex.libv3.ui.base.FragmentTabs;

/** The store's home: the first shop tab lists the stand-in server's catalog, and a tapped book opens its detail page. */
@RunWith(RobolectricTestRunner.class)
public class ShopTabTest {

    @Test
    public void shopTabListsCatalogAndOpensDetail() throws Exception {
        Servers.start();
        Servers.pointStoreApp(RuntimeEnvironment.getApplication());
        FragmentTabs home = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        List<Activity> screens = new ArrayList<>();
        screens.add(home);

        TextView title = waitForText(screens, "The River Map");
        View item = title;
        while (item != null && !item.isClickable()) {
            item = item.getParent() instanceof View ? (View) item.getParent() : null;
        }
        assertNotNull("the book's row takes taps", item);
        item.performClick();

        assertNotNull(waitForText(screens, "A walker follows an old river map"));
    }

    /** Waits (up to 20 s, running the main looper) until a shown screen or dialog holds the text. */
    private static TextView waitForText(List<Activity> screens, String text) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screens.get(screens.size() - 1)).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screens.add(Robolectric.buildActivity(type, next).setup().get());
            }
            List<View> roots = new ArrayList<>();
            for (Activity screen : screens) {
                roots.add(screen.getWindow().getDecorView());
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    roots.add(dialog.getWindow().getDecorView());
                }
            }
            for (View root : roots) {
                TextView found = find(root, text);
                if (found != null) {
                    return found;
                }
            }
            assertTrue("no screen shows \"" + text + "\"", System.currentTimeMillis() < end);
        }
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
