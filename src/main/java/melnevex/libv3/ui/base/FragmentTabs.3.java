package melnevex.libv3.ui.base;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.app.GlobalFlags;
import com.common.callback.Callbacks;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import melnevex.lib.analytic.Analytics;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.analytic.ScreenInfo;
import com.appconfig.AppConfig;
import melnevex.lib.config.Platform;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ookbeeme.service.account2.ShareInfo;
import melnevex.lib.ookbeeme.service.account2.LoginResponse;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.services.message.ListNotificationInfo;
import melnevex.lib.AppUtils;
import melnevex.lib.ui.downloadqueue.DownloadQueueFragment;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.libv3.R;
import melnevex.libv3.callback.ProductListener;
import melnevex.libv3.callback.ShareListener;
import melnevex.libv3.helpshift.HelpShiftActivity;
import melnevex.libv3.test.LibrarySync;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.item.NotificationListener;
import melnevex.libv3.ui.listing.SearchPage;
import melnevex.libv3.utilities.ActionLauncher;
import melnevex.libv3.utilities.DeepLinkRouter2;
import melnevex.libv3.utilities.FollowManager;
import melnevex.libv3.utilities.SamplePlayer;
import melnevex.libv3.utilities.TokenAuthorizer;
import org.json.JSONObject;
import org.util.collection.CollectionChecks;

public class FragmentTabs extends ObAppCompatActivity implements Observer {

    public final static String viewRestartKey = "viewRestart";
    public final static String registrationIdKey = "registration_id";
    public static boolean featureFlagCapA;
    public static boolean featureFlagCapB;
    public static boolean featureFlagCapC;
    public static boolean featureFlagCapE;
    public static boolean featureFlagCapF;
    public static boolean featureFlagCapH;
    public static boolean featureFlagCapI;
    public static boolean featureFlagCapJ;
    public static boolean featureFlagCapK;
    public static boolean featureFlagCapL;
    public static boolean featureFlagCapM;
    public static boolean featureFlagG;
    public static boolean featureFlagH;
    public static boolean featureFlagJ;
    public static boolean featureFlagK;
    public static boolean featureFlagL;
    public static boolean featureFlagM;
    public static boolean featureFlagN;
    public static boolean featureFlagQ;
    public static boolean featureFlagT;
    public static boolean editMode = false;
    public static boolean autoLoginFlag;
    public static boolean autoSyncFlag;
    public static boolean featureFlagZ;
    /**
     * A static activity reference used by the deep-link calls above; it keeps whatever activity
     * was last assigned to it.
     */
    public static FragmentActivity activity;
    private static String savedText = "";
    /**
     * Static, so this state is shared by every instance of the activity and outlives any single
     * instance.
     */
    private static ArrayList<String> savedTextList = new ArrayList<>();
    private static TextView titleText;
    private static ImageView avatarImage;

    public TabSwitcher currentTabFragment;
    /**
     * Request code for results returned to this activity.
     */
    public static final int REQUEST_CODE = 1122;
    private boolean backPressedOnce = false;
    /**
     * Interval of the session check: 900000 ms is 15 minutes.
     */
    private long refreshIntervalMillis = 900000L;
    private Handler handler = new Handler();
    private ListNotificationInfo notificationInfo;
    private boolean enabledByDefault = true;
    private CallbackManager callbackManager;
    /**
     * The remote API session.
     */
    private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Bridges notification events to the drawer menu: the unread count is stored as the drawer's
     * points text, and the adapter is refreshed so the count shows.
     */
    private NotificationListener notificationListener = new NotificationListener() {
        @Override
        public void setUnreadCount(String value) {
            analyticsTracker.setPointsText(value);
            analyticsTracker.refreshMenuAdapter();
        }

        @Override
        public String getUnreadCount() {
            return analyticsTracker.getPointsText();
        }

        @Override
        public void saveNotifications(ListNotificationInfo info) {
            notificationInfo = info;
        }

        @Override
        public void saveSetting(String key, String value) {

        }

        @Override
        public void dismissAll() {

        }

        @Override
        public void openContent(int type, String contentId, String contentName, AudioBookInfo shelfInfo) {
            // Non-audio content opens through the deep-link router. Audio content is handled only
            // when shelf info is present; a null shelfInfo does nothing.
            if (type != ContentType.AUDIO.getIntValue())
                DeepLinkRouter2.open(contentId, null, 0, activity, spiceManager, type, false);
            else {
                if (shelfInfo != null)
                    handleRequest(contentId, contentName, shelfInfo);
            }
        }

        @Override
        public void refreshView() {

        }


        @Override
        public void showMessage(String msg) {
        }

    };
    /**
     * Dispatches drawer selections: numeric codes pick an action, URLs open, and labels go to the
     * menu handler.
     */
    private SelectionCallback selectionCallback = new SelectionCallback() {
        @Override
        public void setIndex(int value) {
            // Menu selection codes from the drawer. Codes with no case here, such as 906, 908 and
            // 910, are ignored.
            switch (value) {
                case 901:
                    showLoginDialog(true);
                    break;

                case 902:
                    logout(true);
                    break;

                case 903:
                    showInfoDialog();
                    break;

                case 904:
                    showInfoDialog2();
                    break;

                case 905:
                    showClearCacheDialog();
                    break;

                case 907:
                    updateFragmentState(false, true);
                    break;

                case 909:
                    showFeedbackDialog();
                    break;

                case 911:
                    openSettings();
                    break;

                case 912:
                    showShoppingCart();
                    break;

                case 914:
                    showAccountDialog();
                    break;

                case 915:
                    showProfile();
                    break;

                case 916:
                    // The help screen is only tracked when tracking is enabled in AppConfig;
                    // nothing else happens for this code.
                    if (AppConfig.trackingEnabled) {
                        getTracker().trackScreen("Screen – Help");
                    }
                    break;

                case 917:
                    // Start a new HelpShiftActivity
                    Intent intent = new Intent(FragmentTabs.this, HelpShiftActivity.class);
                    FragmentTabs.this.startActivity(intent);
                    break;

                case 918:
                    showHowToDialog();
                    break;

                case 919:
                    // A new queue fragment is created and shown on each selection, tinted with the
                    // accent color.
                    DownloadQueueFragment fragment = new DownloadQueueFragment(GlobalFlags.featureFlagA, true);
                    fragment.setAccentColor(getResources().getColor(R.color.s));
                    fragment.show(getSupportFragmentManager(), "");
                    break;

                case 920:
                    showRatingDialog();
                    break;
            }
        }

        @Override
        public void setValue(String url) {
            openUrl(url);
        }

        @Override
        public void setLabel(String label) {
            handleMenuItem(label);
        }
    };
    /**
     * Drawer for navigation bar.
     */
    private DrawerLayout drawerLayout;
    private ListView listView;
    private DrawerMenu analyticsTracker;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.qB) {
                onBackPressed();
            } else if (v.getId() == R.id.kz) {
                SamplePlayer.getInstance().stop();
                FragmentManager manager = getSupportFragmentManager();
                SearchPage page = new SearchPage();
                page.show(manager, "");
            } else if (v.getId() == R.id.ju) {
                // Clears the drawer list's checked row before the drawer call, so no item stays
                // highlighted.
                listView.setItemChecked(listView.getCheckedItemPosition(), false);
                drawerLayout.h(listView);
            }
        }
    };
    /**
     * Runs the post-login steps: analytics, the library sync with a blocking progress dialog,
     * notifications, downloads, purchases, deep links and push registration.
     */
    private ShareListener shareListener = new ShareListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onLoginSuccess(Platform platform, boolean success) {
            sendUserDimensions();
            updateLastLoginDate(UserManager.getInstance().getSession().getUser().getLastLoginDate());

            Toast.makeText(getApplicationContext(), "You now logged in.", Toast.LENGTH_LONG).show();

            if (featureFlagT)
                FollowManager.getInstance().fetchFollowInfo(spiceManager);

            analyticsTracker.updateItemVisibility();
            // The progress dialog is captured final so the sync callback can dismiss it whether
            // the sync result is true or false.
            final ProgressDialog dialog = ProgressDialog.show(FragmentTabs.this, "", getResources().getString(R.string.dr));

            LibrarySync.fetchLibraryAndSync(FragmentTabs.this, new Callbacks.ResultCallback() {
                @Override
                public void onResult(Object result) {
                    // The result is cast straight to Boolean; a non-Boolean result throws here,
                    // before the dialog is dismissed.
                    onSyncFinished((Boolean) result);
                }

                public void onSyncFinished(Boolean result) {
                    dialog.dismiss();
                    // The library database is opened per user id, so this reads the library of the
                    // account that just logged in.
                    OrmUserLibraryDatabaseManager ormDbManager = OrmUserLibraryDatabaseManager.getInstance(getApplicationContext(), UserManager.getInstance().getSession().getUser().getUserId());
                    List<UserLibraryInfo> list = ormDbManager.getAllUserLibraryInfoItems(false, ApplicationSetting.isEnableParentalControl(FragmentTabs.this));

                    // The pending dialog is shown when featureFlagQ is off or the local library is
                    // empty. Only with the flag on and at least one item are the fragments
                    // refreshed and sync checked.
                    if (!featureFlagQ || CollectionChecks.isEmpty(list))
                        showPendingDialog();
                    else {
                        updateFragmentState(false, success);
                        checkUserLibrarySync();
                    }
                }
            });

            Crashlytics.setUserIdentifier(UserManager.getInstance().getSession().getUser().getAccount().getAccountId());

            showPendingNotifications();
            syncParseInstallation();
            Analytics.getInstance().publish(new AnalyticsEvent(AnalyticsEvent.TYPE_LOGIN, null));

            resumeDownloadQueue();
            syncPurchaseLogs();

            // A deep link saved before login is run once after login, through a fresh Handler so
            // it runs on a later message, and is then cleared so it cannot run twice.
            if (pendingDeepLinkRunnable != null) {
                new Handler().post(pendingDeepLinkRunnable);
                pendingDeepLinkRunnable = null;
            }

            getGcmRegistrar().register();
            registerObservers();
        }

        @Override
        public void onShare(final String title, final ShareInfo shareInfo) {
            sharePromotionOnFacebook(shareInfo, title);
        }

        @Override
        public void onMessage(String title, String message) {

        }

        @Override
        public void onSessionEnded() {
            getTracker().endSession();
        }

        @Override
        public void onTrackEvent(String title, String message) {
            String screenName = "deva/" + AppConfig.appName;
            getTracker().trackEvent(screenName, title, message);
        }
    };

    /**
     * The session process handler.
     */
    public Runnable sessionCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // The shared state is reset to Idle before each check so that a new TokenAuthorizer
            // can start whatever state an earlier run left behind.
            TokenAuthorizer.state = TokenAuthorizer.AuthState.Idle;
            new TokenAuthorizer(FragmentTabs.this, spiceManager, new ProductListener() {

                @Override
                public void onServiceError(ServiceError error) {
                    // Only a 401 ends the session: the user is logged out, asked to log in again,
                    // and the periodic check is cancelled. Other errors leave the schedule
                    // running.
                    if (error.getCode() == 401) {
                        logout(false);
                        showLoginDialog(false);
                        GlobalFlags.featureFlagC = false;
                        // This removes the runnable that is pending now, but the postDelayed at
                        // the end of run() executes right after the authorizer is constructed. If
                        // the error comes back later, this stops the loop; if it arrives during
                        // construction, the repost below schedules the next check again.
                        handler.removeCallbacks(sessionCheckRunnable);
                    }
                }

                @Override
                public void onSuccess(LoginResponse loginResponse) {
                    sendUserDimensions();
                    GlobalFlags.featureFlagC = true;
                }

                @Override
                public void onFailed() {
                    GlobalFlags.featureFlagC = false;
                }
            }, false);

            // Reschedules itself every refreshIntervalMillis (900000 ms = 15 minutes). Each run
            // therefore queues the next one, whatever the outcome of the current check.
            handler.postDelayed(sessionCheckRunnable, refreshIntervalMillis);
        }
    };
    String[] menuItems = {"Buffet", "A-La-Carte"};
    private Runnable pendingDeepLinkRunnable;
    private final Handler uiHandler = new Handler();
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {

        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            // Drawable animation frames are posted to uiHandler at the absolute uptime the
            // drawable asks for, and removed from the same handler, so scheduling and unscheduling
            // stay paired.
            uiHandler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            uiHandler.removeCallbacks(what);
        }
    };
    private Drawable previousBackground = null;
    private int headerColor = 0xFF666666;
    /**
     * Lets the tab fragments drive this activity. Several names map to other actions; for example,
     * openUrl sets the drawer ticket text instead of opening anything.
     */
    private TabCallbacks tabCallbacks = new TabCallbacks() {
        @Override
        public void goBack() {
            logout(true);
        }

        @Override
        public void openUrl(String url) {
            // The URL is stored as the drawer's ticket text, and getName returns that same text.
            analyticsTracker.setTicketText(url);
            analyticsTracker.refreshMenuAdapter();
        }

        @Override
        public void showMessage(String msg) {
            showQuickSettingDialog(msg);
        }

        // Same routing rule as openContent in notificationListener: audio content with no shelf
        // info is ignored.
        @Override
        public void showItem(int type, String id, String name, AudioBookInfo shelfInfo) {
            if (type != ContentType.AUDIO.getIntValue())
                DeepLinkRouter2.open(id, null, 0, activity, spiceManager, type, false);
            else {
                if (shelfInfo != null)
                    handleRequest(id, name, shelfInfo);
            }
        }

        @Override
        public void showAlert(String title, String message) {
            handleMenuAction(title, message);
        }

        @Override
        public void refresh() {
            showInfoDialog2();
        }

        @Override
        public void setTab(int color) {
            setHeaderColor(color);
        }

        @Override
        public void setLoading(boolean flag) {
            showLoginDialog(flag);
        }

        @Override
        public void setRefreshing(boolean refresh, boolean network) {
            updateFragmentState(refresh, network);
        }

        @Override
        public void dismiss() {
            // Dismissing a tab lowers the badge count.
            decrementBadgeCount();
        }

        @Override
        public String getName() {
            return analyticsTracker.getTicketText();
        }

        @Override
        public String getTag() {
            return getCurrentTabTag();
        }

        @Override
        public void setTabData(int index, Object result) {
            handleResult(index, result);
        }
    };
    /*
     * Pre-defined constants.
     */
    public static final int TAB_FIRST = 0;
    public static final int TAB_SECOND = 1;
    public static final int TAB_THIRD = 2;
    private QuickReturnFooter.FooterActionListener footerListener = new QuickReturnFooter.FooterActionListener() {

        @Override
        public void onFifthClick(View v) {

            String phoneNo = "";
            new ActionLauncher(FragmentTabs.this).launch(phoneNo);

        }

        @Override
        public void onFirstClick(View v) {
            // A logged-out user is sent to the login dialog instead of the first footer action.
            if (!UserManager.getInstance().getSession().isLoggedIn()) {
                Toast.makeText(FragmentTabs.this, "Please Login first.", Toast.LENGTH_SHORT).show();

                tabCallbacks.setLoading(true);
            } else {
                analyticsTracker.setSelectedItem(99044);
                setSubtitle(getString(R.string.dA));
                tabCallbacks.showAlert(getResources().getString(R.string.um), getResources().getString(R.string.aB));
            }
        }

        @Override
        public void onFourthClick(View v) {
            analyticsTracker.setSelectedItem(99022);
            setSubtitle(getString(R.string.eS));
            tabCallbacks.showAlert(getResources().getString(R.string.vk), getResources().getString(R.string.J));
        }

        @Override
        public Context getContext() {
            return FragmentTabs.this;
        }

        @Override
        public void onSecondClick(View v) {
            analyticsTracker.setSelectedItem(99023);
            setSubtitle(getString(R.string.hy));
            tabCallbacks.showAlert(getResources().getString(R.string.xk), getResources().getString(R.string.J));
        }

        @Override
        public void onTextChanged(View v, String title) {
            // Footer titles are matched against the string resources in QuickReturnFooter.titleIds
            // by index 0 to 6. A title matching none of them changes nothing.
            if (title.equals(getString(QuickReturnFooter.titleIds[0]))) {
                analyticsTracker.setSelectedItem(99024);
                setSubtitle(getString(R.string.E));
                ScreenHolder.getInstance().getScreen().showAlert(getResources().getString(R.string.mX), getResources().getString(R.string.J));
            } else if (title.equals(getString(QuickReturnFooter.titleIds[1]))) {
                analyticsTracker.setSelectedItem(99025);
                setSubtitle(getString(R.string.dx));
                ScreenHolder.getInstance().getScreen().showAlert(getResources().getString(R.string.td), getResources().getString(R.string.J));
            } else if (title.equals(getString(QuickReturnFooter.titleIds[2]))) {
                analyticsTracker.setSelectedItem(99026);
                setSubtitle(getString(R.string.dS));
                ScreenHolder.getInstance().getScreen().showAlert(getResources().getString(R.string.uo), getResources().getString(R.string.J));
            } else if (title.equals(getString(QuickReturnFooter.titleIds[3]))) {
                analyticsTracker.setSelectedItem(99027);
                setSubtitle(getString(R.string.mS));
                ScreenHolder.getInstance().getScreen().showAlert(getResources().getString(R.string.mT), getResources().getString(R.string.A));
            } else if (title.equals(getString(QuickReturnFooter.titleIds[4]))) {
                analyticsTracker.setSelectedItem(99047);
                setSubtitle(getString(R.string.bb));
                ScreenHolder.getInstance().getScreen().showAlert(getResources().getString(R.string.oX), getResources().getString(R.string.br));
            } else if (title.equals(getString(QuickReturnFooter.titleIds[5]))) {
                analyticsTracker.setSelectedItem(99049);
                setSubtitle(getString(R.string.jC));
                ScreenHolder.getInstance().getScreen().showAlert(getResources().getString(R.string.oB), getResources().getString(R.string.jK));
            } else if (title.equals(getString(QuickReturnFooter.titleIds[6]))) {
                analyticsTracker.setSelectedItem(99048);
                setSubtitle(getString(R.string.dT));
                ScreenHolder.getInstance().getScreen().showAlert(getResources().getString(R.string.uy), getResources().getString(R.string.el));
            }
        }

    };
    private List<ScreenInfo> trackingParams = new ArrayList<>();

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return super.registerReceiver(receiver, filter);
    }

    /*
     * Initiate drawers and menu items.
     */
    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.gB);
        listView = (ListView) findViewById(R.id.or);
        // The drawable is applied to the start edge, which follows the layout direction.
        drawerLayout.a(R.drawable.fN, Gravity.START);
        drawerLayout.a(0);
        analyticsTracker = new DrawerMenu(this, getApplicationContext(), drawerLayout, listView, selectionCallback, tabCallbacks, this);
        analyticsTracker.refreshMenu();

        // When the flag is set, the drawer's points text starts at "0" before any notification
        // count arrives.
        if (autoLoginFlag) {
            analyticsTracker.setPointsText("0");
        }

        // Likewise, the ticket text starts at "0" when this flag is set.
        if (autoSyncFlag) {
            analyticsTracker.setTicketText("0");
        }

        drawerLayout.a(new DrawerLayout.c_2() {

            @Override
            public void a(View activeView) {
                // Pending notifications are shown each time this drawer callback fires with the
                // active view.
                showPendingNotifications();
            }

            @Override
            public void a(View slideView, float slideOffset) {
            }

            @Override
            public void b(int pState) {
                // The checked row is also cleared as soon as the user starts dragging the drawer.
                if (pState == DrawerLayout.STATE_DRAGGING) {
                    listView.setItemChecked(listView.getCheckedItemPosition(), false);
                }
            }

            @Override
            public void b(View pInitiativeView) {

            }
        });
    }

    /*
     * Checks the config file, or the special case when there is none.
     */
    private boolean isConfigReady() {

        // Looks for "config.txt" in the primary app directory; whether it exists decides which of
        // the two checks below runs.
        File file = new File(AppConfig.getPrimaryDir(), "config.txt");

        // Returns false as soon as a present file loads, or, when there is no file, as soon as the
        // special-case check passes; true means neither happened.
        if (file.exists()) {  //Found a config file.
            if (AppUtils.loadConfig(file))
                return false;
        } else if (needsSpecialHandling())
            return false;

        return true;
    }

    private boolean loadScreenSizes(int resId) {

        String json = getResources().getString(resId);

        try {
            // The resource string must be a JSON object holding all four keys. A missing key or a
            // non-integer value throws, and the method returns false.
            JSONObject object = new JSONObject(json);
            // The four fields are set one at a time, so a failure partway leaves the earlier ones
            // already changed in AppConfig while saveConfig is skipped.
            AppConfig.verticalScreenWidth = object.getInt("verti_screen_width");
            AppConfig.verticalScreenHeight = object.getInt("verti_screen_height");
            AppConfig.horizontalScreenWidth = object.getInt("hori_screen_width");
            AppConfig.horizontalScreenHeight = object.getInt("hori_screen_height");

            // Persisting happens only after all four values were read, so the saved config never
            // holds a mix of old and new sizes from a bad resource.
            AppUtils.saveConfig();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
