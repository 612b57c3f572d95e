package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.nio.file.Files;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;

import host.Servers;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.debug.DebugSettings;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.files.LibraryFiles;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.request.ServiceUrls;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.lib.v3.utils.BaseLibraryUtils;
import melnevex.libv3.R;
import melnevex.libv3.database.OrmUserPurchaseLogDbManager;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;

/** The store's settings, help and debug jobs, from FragmentTabs' drawer and toolbar, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a tall screen lays out the whole drawer
public class SettingsJobsTest {

    /** A release build, as each test starts (the debug switch outlives a test's application). */
    @After
    public void releaseBuild() {
        DebugSettings.setDebugEnabled(false);
    }

    /** Drawer Settings opens the hub; its registered devices page lists the device that signed in. */
    @Test
    public void settingsHubListsRegisteredDevices() throws Exception {
        Screens s = new Screens();
        s.signIn("secret1");
        s.clickDrawerRow("Settings");
        s.clickRow("Registered devices");
        // the id that signing in registered this device under (its platform, "deva/", apart)
        String device = StorageManager.appName;
        s.waitFor(device);
        assertTrue(Screens.holds(s.view(R.id.deviceList), device));
    }

    /** The hub's storage usage page lists a downloaded book of the library with the space it takes. */
    @Test
    public void storageUsageListsDownloadedItem() throws Exception {
        Screens s = new Screens();
        s.signIn("secret1");
        // the sign-in's library sync stores the reader's books
        OrmUserLibraryDatabaseManager library = OrmUserLibraryDatabaseManager.getInstance(s.home(),
                UserManager.getInstance().getSession().getAccount().getUserId());
        for (long end = System.currentTimeMillis() + 20000; library.getUserLibraryInfo("B1003") == null; Thread.sleep(20)) {
            assertTrue(s.dump(), System.currentTimeMillis() < end);
            s.idle();
        }
        // what a finished download leaves: the book's files, and its format marked complete
        File epub = new File(LibraryFiles.getEpubDirectoryOrCreate("B1003", true), "book.epub");
        Files.write(epub.toPath(), new byte[300 * 1024]);
        BaseLibraryUtils.getInstance().updateContentStatus("B1003", ContentFormat.Epub, true);
        s.clickDrawerRow("Settings");
        s.clickRow("Storage usage");
        s.waitFor("Mountain Tea Houses (ePub)");
        assertEquals("307 kB", ((TextView) s.view(R.id.txt_size)).getText().toString());
    }

    /** Under 17 in the hub's parental control shows the toolbar lock and hides mature items from the shop. */
    @Test
    public void parentalControlHidesMatureItems() throws Exception {
        Screens s = new Screens();
        s.waitFor("The Quiet Lighthouse");
        s.clickDrawerRow("Settings");
        s.clickRow("Parental control");
        s.view(R.id.under17_checkbox).performClick();
        assertTrue(ApplicationSetting.isEnableParentalControl(s.home()));
        ((DialogFragment) s.home().getSupportFragmentManager().findFragmentByTag("FRAGMENT_QUICK_SETTING_TAG")).dismiss();
        s.idle();
        assertEquals(View.VISIBLE, s.home().findViewById(R.id.parentalControlButton).getVisibility());
        s.home().findViewById(R.id.kz).performClick();
        ((EditText) s.view(R.id.edt_search)).setText("house");
        s.view(R.id.img_search).performClick();
        s.waitFor(R.id.search_result_container, "Mountain Tea Houses");
        assertFalse(s.dump(), s.shows(R.id.search_result_container, "Quiet Lighthouse"));
    }

    /** With a parental password set, leaving Under 17 asks for it: a wrong one keeps the filter on, the right one lifts it. */
    @Test
    public void parentalPasswordGuardsLeavingUnder17() throws Exception {
        Screens s = new Screens();
        s.clickDrawerRow("Settings");
        s.clickRow("Parental control");
        s.view(R.id.set_password_button).performClick();
        ((EditText) s.view(R.id.old_password_input)).setText("1234");
        ((EditText) s.view(R.id.new_password_input)).setText("1234");
        s.view(R.id.submit_button).performClick();
        s.view(R.id.under17_checkbox).performClick();
        s.view(R.id.age17_checkbox).performClick();
        ((EditText) s.view(R.id.old_password_input)).setText("9999");
        s.view(R.id.submit_button).performClick();
        s.idle();
        assertEquals("Password not match", ShadowToast.getTextOfLatestToast());
        assertTrue(ApplicationSetting.isEnableParentalControl(s.home()));
        ((EditText) s.view(R.id.old_password_input)).setText("1234");
        s.view(R.id.submit_button).performClick();
        s.idle();
        assertFalse(ApplicationSetting.isEnableParentalControl(s.home()));
        assertFalse(((CheckBox) s.view(R.id.under17_checkbox)).isChecked());
    }

    /** Drawer Support opens the report form; a filled form is sent and the server's answer is shown. */
    @Test
    public void helpSendsProblemReport() throws Exception {
        Screens s = new Screens();
        s.signIn("secret1");
        s.clickDrawerRow("Support");
        ((EditText) s.view(R.id.et_name)).setText("Reader");
        ((EditText) s.view(R.id.et_email)).setText("reader@example.com");
        ((EditText) s.view(R.id.et_message_title)).setText("0800000000");
        ((EditText) s.view(R.id.et_conName)).setText("Download");
        ((EditText) s.view(R.id.et_message_content)).setText("The magazine stops at page 2");
        s.view(R.id.tv_button_submit).performClick();
        s.view(R.id.submit_button).performClick();
        s.waitFor("received");
    }

    /** A photo taken for a report: the device's camera app is handed a content uri of the app's provider to write to. */
    @Test
    public void aPhotoForAReportGoesToTheCameraAsAContentUri() throws Exception {
        Screens s = new Screens();
        Intent camera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        android.content.pm.ResolveInfo cameraApp = new android.content.pm.ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Take";
        shadowOf(s.home().getPackageManager()).addResolveInfoForIntent(camera, cameraApp);
        // as a device does for an app that targets 24 or above: a file uri handed to another app throws
        org.robolectric.util.ReflectionHelpers.callStaticMethod(android.os.StrictMode.class, "enableDeathOnFileUriExposure");
        try {
            melnevex.libv3.utilities.MediaPicker.captureImage(s.home(), null);
        } finally {
            org.robolectric.util.ReflectionHelpers.callStaticMethod(android.os.StrictMode.class, "disableDeathOnFileUriExposure");
        }
        android.net.Uri output = shadowOf(s.home()).getNextStartedActivity().getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
    }

    /** The debug settings list the stored purchase log; Clear empties the list and the store. */
    @Test
    public void debugShowsPurchaseLog() throws Exception {
        DebugSettings.setDebugEnabled(true);
        Screens s = new Screens();
        UserPurchaseLogInfo log = new UserPurchaseLogInfo();
        log.setContentType(1);
        log.setProductId("b1001.sku");
        assertTrue(log.createOrUpdateToDatabase());
        s.home().findViewById(R.id.debugTextView).performClick();
        s.clickRow("Show cache purchase log");
        s.waitFor("b1001.sku");
        s.view(R.id.clear_button).performClick();
        s.idle();
        assertFalse(s.shows("b1001.sku"));
        assertTrue(OrmUserPurchaseLogDbManager.INSTANCE.getAllPurchaseLogInfo().isEmpty());
    }

    /** The hub's profile page shows the signed-in reader's e-mail address and name. */
    @Test
    public void profileShowsSignedInUser() throws Exception {
        Screens s = new Screens();
        s.signIn("secret1");
        s.clickDrawerRow("Settings");
        s.clickRow("Profile");
        s.waitFor("reader@example.com");
        assertEquals("reader@example.com", ((TextView) s.view(R.id.nameText)).getText().toString());
        assertEquals("Demo  Reader", ((TextView) s.view(R.id.userNameText)).getText().toString());
    }

    /** The hub's subscriptions page lists the reader's magazine subscription with the issues still to come. */
    @Test
    public void subscriptionsListReadersMagazines() throws Exception {
        Screens s = new Screens();
        s.signIn("secret1");
        s.clickDrawerRow("Settings");
        s.clickRow("Subscriptions");
        s.waitFor(R.id.magazineList, "Circuit Weekly");
        View row = ((ViewGroup) s.view(R.id.magazineList)).getChildAt(0);
        // twelve issues bought from Issue 101 on, which is in the library
        assertEquals("11", ((TextView) row.findViewById(R.id.remainingIssue)).getText().toString());
        // the reader's switch choice is kept: the hub opened again shows it
        Switch chosen = row.findViewById(R.id.subscribedSwitch);
        boolean on = !chosen.isChecked();
        chosen.performClick();
        ((DialogFragment) s.home().getSupportFragmentManager().findFragmentByTag("FRAGMENT_QUICK_SETTING_TAG")).dismiss();
        s.clickDrawerRow("Settings");
        s.clickRow("Subscriptions");
        s.waitFor(R.id.magazineList, "Circuit Weekly");
        row = ((ViewGroup) s.view(R.id.magazineList)).getChildAt(0);
        assertEquals(on, ((Switch) row.findViewById(R.id.subscribedSwitch)).isChecked());
    }

    /** A guest's subscriptions page asks for a sign-in instead of loading. */
    @Test
    public void subscriptionsAskGuestToSignIn() throws Exception {
        Screens s = new Screens();
        s.clickDrawerRow("Settings");
        s.clickRow("Subscriptions");
        s.waitFor("Login required");
    }

    /** Restore purchase lists the device's Play purchases and checks each with the server, which finds it unpaid. */
    @Test
    public void restorePurchaseChecksDevicePurchases() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        IBinder binder = Robolectric.setupService(InAppBillingService.class).onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, InAppBillingService.class), binder);
        InAppBillingService.clearPurchases();
        InAppBillingService.addPurchase("inapp", "m2002.sub", "{\"productId\":\"m2002.sub\",\"purchaseToken\":\"t1\"}", "sig", "t1");
        try {
            Screens s = new Screens();
            s.signIn("secret1");
            s.clickDrawerRow("Settings");
            s.clickRow("Restore purchase");
            s.view(R.id.restore_button).performClick();
            s.waitFor("Un-Consumable Purchase (1 items)");
            s.waitFor("m2002.sub");
            for (long end = System.currentTimeMillis() + 10000; !"Payment not completed".equals(ShadowToast.getTextOfLatestToast()); Thread.sleep(20)) {
                assertTrue(s.dump(), System.currentTimeMillis() < end);
                s.idle();
            }
            assertTrue(s.shows("m2002.sub") && !s.shows("(consumed)"));
            assertEquals(1, IInAppBillingService.Stub.asInterface(binder).getPurchases(3, app.getPackageName(), "inapp", null)
                    .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
        } finally {
            InAppBillingService.clearPurchases();
            // the application-wide manager that checked the purchase outlives the test's application
            MelnevexConfig.getInstance().getServiceConfig().getAudioObserveManager().getSpiceManager().shouldStop();
        }
    }

    /** The debug settings' purchase log sends a stored entry to the purchase log service, which marks it submitted. */
    @Test
    public void debugSendsPurchaseLog() throws Exception {
        DebugSettings.setDebugEnabled(true);
        Screens s = new Screens();
        s.signIn("secret1");
        OrmUserPurchaseLogDbManager.INSTANCE.deleteAllLogInfo();
        UserPurchaseLogInfo log = new UserPurchaseLogInfo();
        log.setContentType(1);
        log.setProductId("b1002.sku");
        assertTrue(log.createOrUpdateToDatabase());
        s.home().findViewById(R.id.debugTextView).performClick();
        s.clickRow("Show cache purchase log");
        s.waitFor("UnSubmitted");
        s.view(R.id.submit_button).performClick();
        for (long end = System.currentTimeMillis() + 10000; s.shows("UnSubmitted"); Thread.sleep(20)) {
            assertTrue(s.dump(), System.currentTimeMillis() < end);
        }
        s.waitFor("Submitted");
        assertTrue(OrmUserPurchaseLogDbManager.INSTANCE.getAllUnSyncLogInfo().isEmpty());
    }

    /** Drawer About opens the about page in the app's web view. */
    @Test
    public void aboutOpensStaticPage() throws Exception {
        Screens s = new Screens();
        s.clickDrawerRow("About");
        WebView web = s.view(R.id.web_view);
        assertEquals(s.home().getString(R.string.url_about), shadowOf(web).getLastLoadedUrl());
        assertEquals("About", ((TextView) s.view(R.id.web_title)).getText().toString());
    }

    /** Drawer Promo opens the how-to guide; Next goes through its steps and the last one's Finish closes it. */
    @Test
    public void guideStepsThroughToFinish() throws Exception {
        Screens s = new Screens();
        s.clickDrawerRow("Promo");
        s.view(R.id.guide_pager);
        for (int i = 0; i < 10 && !s.dump().contains("[finishButton"); i++) {
            s.view(R.id.nextButton).performClick();
            s.idle();
        }
        s.view(R.id.finishButton).performClick();
        s.idle();
        assertTrue(s.home().getSupportFragmentManager().findFragmentByTag("HowToMelnevexDialog") == null);
    }

    /** The debug label opens the debug settings; the switch-URL dialog points a service at a custom address. */
    @Test
    public void debugSwitchesServiceUrl() throws Exception {
        DebugSettings.setDebugEnabled(true);
        Screens s = new Screens();
        s.home().findViewById(R.id.debugTextView).performClick();
        s.clickRow("Switch service url");
        View title = s.waitFor("Payment MOL Service");
        View row = (View) title.getParent();
        ((Spinner) row.findViewById(R.id.spinner_mode)).setSelection(2);
        s.idle();
        String custom = Servers.start() + "mol-2/";
        ((EditText) row.findViewById(R.id.edit_url)).setText(custom);
        row.findViewById(R.id.text_save).performClick();
        assertEquals(custom, ServiceUrls.getMolpayUrl());
    }
}
