package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.R;
import melnevex.libv3.service.play.billing.BuyActivity;
import melnevex.libv3.test.AutoDownloadHelper;

/** Buying from an item's detail page, reached from the store's home; Play billing is a stand-in that answers unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BuyingJobsTest {

    @After
    public void clearDevicePurchases() {
        InAppBillingService.clearPurchases();
    }

    /** A new reader finds a free book by search; its detail page's buy button adds it to their library. */
    @Test
    public void aFreeBookBoughtOnItsDetailPageJoinsTheLibrary() throws Exception {
        Screens s = signedInNewReader();
        s.home().findViewById(R.id.kz).performClick();
        ((EditText) s.view(R.id.edt_search)).setText("tea");
        s.view(R.id.img_search).performClick();
        DetailJobsTest.tapRow(s, "Mountain Tea Houses");
        s.waitFor("Short travel notes");
        s.view(R.id.layout_buy).performClick();
        assertTrue("B1003 reaches the library", waitForLibrary(s, "B1003", true));
        s.waitFor("\"Mountain Tea Houses\" "); // the success dialog names it
    }

    /**
     * The reader took the free book on another device, so this device's library doesn't hold it yet and its page offers it:
     * the server's purchase check refuses it as already bought, and the app says so.
     */
    @Test
    public void aBookAlreadyOwnedElsewhereIsRefusedByThePurchaseCheck() throws Exception {
        Screens s = signedInNewReader();
        UserManager.getInstance().getRestClient().getPurchaseService()
                .getFreeItem(UserManager.getInstance().getSession().getAccount().getToken(), "B1003", 2).loadDataFromNetwork();
        s.home().findViewById(R.id.kz).performClick();
        ((EditText) s.view(R.id.edt_search)).setText("tea");
        s.view(R.id.img_search).performClick();
        DetailJobsTest.tapRow(s, "Mountain Tea Houses");
        s.waitFor("Short travel notes");
        s.view(R.id.layout_buy).performClick();
        String refusal = "This item is already purchased";
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !refusal.equals(ShadowToast.getTextOfLatestToast()); ) s.idle();
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
    }

    /** The Play option of a paid book opens the store's billing screen; unpaid, the book stays out of the library. */
    @Test
    public void anUnpaidPlayPurchaseAddsNothing() throws Exception {
        Screens s = signedInNewReader();
        playServesBilling();
        DetailJobsTest.openDetail(s, "The River Map");
        s.view(R.id.layout_buy).performClick();
        buyOnPlay(s, "Buy The River Map");
        assertFalse(waitForLibrary(s, "B1001", true));
    }

    /**
     * A magazine issue's buy button lists the title's subscription plans, through the local channels and Play, beside the issue;
     * a plan's Play option opens the billing screen, as an item's does.
     */
    @Test
    public void aMagazinesBuyOptionsListItsSubscriptionPlans() throws Exception {
        Screens s = signedInNewReader();
        playServesBilling();
        DetailJobsTest.openMagazine(s, "Circuit Weekly");
        s.view(R.id.layout_buy).performClick();
        s.waitFor("Subscribe: Circuit Weekly, 12 issues");
        buyOnPlay(s, "Buy Circuit Weekly, 12 issues");
    }

    /** The carrier option of a paid book takes the reader's mobile number; the carrier's charging service refuses the charge. */
    @Test
    public void aCarrierPurchaseIsRefusedByTheChargingService() throws Exception {
        assertEquals("-1", payByMobileBill("0812345678")); // PurchaseManager.INVALID_CODE: the number may not pay
    }

    /** A number without the leading zero is refused by the app itself, before any charge. */
    @Test
    public void aCarrierPurchaseWithAnInvalidNumberIsRefusedByTheApp() throws Exception {
        assertEquals("invalid mobile number.", payByMobileBill("812345678"));
    }

    /** On Wi-Fi (the app asks for the number then), the book's carrier option is given the number; returns the last toast after 10 s. */
    private static String payByMobileBill(String number) throws Exception {
        Screens s = signedInNewReader();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DetailJobsTest.openDetail(s, "The River Map");
        s.view(R.id.layout_buy).performClick();
        View option = s.waitFor("Pay by mobile bill");
        while (option.findViewById(R.id.option_price_icon) == null) option = (View) option.getParent();
        option.findViewById(R.id.option_price_icon).performClick();
        ((EditText) s.view(R.id.editText)).setText(number);
        s.view(R.id.ok_button).performClick();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) s.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * A paid book's Counter Service option puts it in the cart under its method; the cart's Pay offers the method's
     * channel, whose host answers unpaid, as the app then says. The book stays out of the library.
     */
    @Test
    public void aCartPaymentReachesItsChannelAndStaysUnpaid() throws Exception {
        Screens s = signedInNewReader();
        DetailJobsTest.openDetail(s, "The River Map");
        s.view(R.id.layout_buy).performClick();
        s.waitFor(R.id.purchase_option_list, "Counter Service");
        View option = Screens.named(s.view(R.id.purchase_option_list), "Counter Service");
        while (option.findViewById(R.id.option_price_icon) == null) option = (View) option.getParent();
        option.findViewById(R.id.option_price_icon).performClick();
        s.view(R.id.tv_positive).performClick(); // View cart
        s.view(R.id.button_pay).performClick();
        ListView channels = s.view(R.id.select_dialog_listview);
        assertEquals("Counter Service", ((TextView) channels.getChildAt(0).findViewById(R.id.text_channel_name)).getText().toString());
        ShadowToast.reset();
        channels.performItemClick(channels.getChildAt(0), 0, 0);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && ShadowToast.getTextOfLatestToast() == null; ) s.idle();
        assertEquals("Payment not completed", ShadowToast.getTextOfLatestToast());
        assertFalse(waitForLibrary(s, "B1001", true));
    }

    /** A new account, signed in through the drawer. */
    static Screens signedInNewReader() throws Exception {
        Screens s = new Screens();
        String user = "buyer" + System.nanoTime() + "@example.com";
        UserManager.getInstance().getRestClient().getAccountService()
                .createRegisterRequest(user, "secret9", "Ann", "Lee", "MELNEVEX_ANDROID_001", "Android", "F", "1990-01-01")
                .loadDataFromNetwork();
        s.signIn(user, "secret9");
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
                && !user.equals(UserManager.getInstance().getSession().getAccount().getUsername()); Thread.sleep(20)) s.idle();
        assertEquals(user, UserManager.getInstance().getSession().getAccount().getUsername());
        return s;
    }

    /** The device's Play store serves billing (the stand-in). */
    private static void playServesBilling() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        IBinder binder = Robolectric.setupService(InAppBillingService.class).onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, InAppBillingService.class), binder);
    }

    /** The price icon of the shown Play option with this text, which opens the billing screen (10 s at most). */
    private static void buyOnPlay(Screens s, String text) throws Exception {
        View option = s.waitFor(text);
        while (option.findViewById(R.id.option_price_icon) == null) option = (View) option.getParent();
        option.findViewById(R.id.option_price_icon).performClick();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            s.idle();
            if (s.screens.get(s.screens.size() - 1) instanceof BuyActivity) return;
        }
        throw new AssertionError("no billing screen ran in " + s.screens + ": " + s.dump());
    }

    /** Runs the screens (up to 15 s) until the item is, or stays not, in the reader's library on the device. */
    private static boolean waitForLibrary(Screens s, String code, boolean wanted) throws Exception {
        boolean found = false;
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && found != wanted; Thread.sleep(50)) {
            s.idle();
            found = false;
            for (UserLibraryInfo info : AutoDownloadHelper.getAllLibraryItems(RuntimeEnvironment.getApplication(), false)) {
                found |= code.equals(info.getIssueCode());
            }
        }
        return found;
    }
}
