package melnevex.libv3.ui.base.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import melnevex.lib.ookbeeme.service.account2.ShareInfo;
import melnevex.lib.ookbeeme.services.message.ListNotificationInfo;
import melnevex.lib.ui.dialog.ParentalControlDialog;
import melnevex.lib.ui.dialog.ParentalPasswordDialog;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.item.MessageDialog;
import melnevex.libv3.ui.item.NotificationDialogFragment;
import melnevex.libv3.ui.item.NotificationListener;

/** Pages and dialogs of this folder over an activity that the system recreates, as a turned screen does. */
@RunWith(RobolectricTestRunner.class)
public class RecreatedDialogsTest {

    /** The change-password page is made again with the activity. */
    @Test
    public void theChangePasswordPageIsRecreated() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ChangePasswordFragment(null), "password").commitNow();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("password"));
    }

    /** The guide closes when the activity is made again: the system does not keep its steps' guide and listener. */
    @Test
    public void theRecreatedGuideCloses() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentTabs.activity = screen.get();
        new GuideFragment().show(screen.get().getSupportFragmentManager(), "guide");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("guide"));
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("guide"));
    }

    /** The promotion dialog closes when the activity is made again: the system does not keep its promotion. */
    @Test
    public void theRecreatedPromotionDialogCloses() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        ShareInfo promotion = new ShareInfo();
        promotion.setTitle("Tea for two");
        new PromotionShareDialog(promotion, "7", screen.get(), null, false)
                .show(screen.get().getSupportFragmentManager(), PromotionShareDialog.DIALOG_TAG);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag(PromotionShareDialog.DIALOG_TAG));
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag(PromotionShareDialog.DIALOG_TAG));
    }

    /** The parental password step closes when the activity is made again: the system does not keep the screen that asked. */
    @Test
    public void theRecreatedParentalPasswordStepCloses() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new ParentalControlDialog.PasswordStep(new FragmentTabs.ParentalControlLock(screen.get()), ParentalPasswordDialog.MODE_SET, false)
                .show(screen.get().getSupportFragmentManager(), ParentalPasswordDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag(ParentalPasswordDialog.TAG));
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag(ParentalPasswordDialog.TAG));
    }

    /** A magazine's preview is made again with the activity, with the book that it previews (its pages are not asked for). */
    @Test
    public void theMagazinePreviewIsRecreated() {
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), JacksonSpringAndroidSpiceService.class));
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        BookInfo issue = new BookInfo();
        issue.setCode("2002");
        new MagazinePreviewDialog(screen.get(), issue, screen.get().getSupportFragmentManager(), 2)
                .show(screen.get().getSupportFragmentManager(), "preview");
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("preview"));
    }

    /** The messages dialog closes when its process is made again: the system does not keep its badge handler. */
    @Test
    public void theRestoredMessageDialogCloses() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        TabCallbacks host = (TabCallbacks) Proxy.newProxyInstance(TabCallbacks.class.getClassLoader(), new Class<?>[] {TabCallbacks.class}, (proxy, method, args) -> null);
        new MessageDialog(false, host, new SpiceManager(JacksonSpringAndroidSpiceService.class), screen.get())
                .show(screen.get().getSupportFragmentManager(), "messages");
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        screen.saveInstanceState(state);
        FragmentActivity restored = Robolectric.buildActivity(FragmentActivity.class).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(restored.getSupportFragmentManager().findFragmentByTag("messages"));
    }

    /** The notifications dialog closes when its process is made again: the system does not keep its listener. */
    @Test
    public void theRestoredNotificationDialogCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), JacksonSpringAndroidSpiceService.class));
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        NotificationListener host = (NotificationListener) Proxy.newProxyInstance(NotificationListener.class.getClassLoader(), new Class<?>[] {NotificationListener.class}, (proxy, method, args) -> null);
        NotificationDialogFragment.newInstance(new ListNotificationInfo(), host).show(screen.get().getSupportFragmentManager(), "notifications");
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        screen.saveInstanceState(state);
        FragmentActivity restored = Robolectric.buildActivity(FragmentActivity.class).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(restored.getSupportFragmentManager().findFragmentByTag("notifications"));
    }
}
