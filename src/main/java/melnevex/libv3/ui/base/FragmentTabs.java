/*
 * Runs the app's main tabbed screen. onCreate wires Facebook login, EventBus, the analytics
 * observer and the deep-link listener, loads feature flags from boolean resources, builds the
 * toolbar, drawer menu and tab switcher, then opens a start tab and routes the launch link.
 * Navigation events from several callback objects end in forceSelectTab or handleMenuAction, which
 * also set the subtitle and the selected drawer row. Login success runs through shareListener, a
 * 15-minute token check loop can run between onStart and onStop, and payment results arrive
 * through onActivityResult. Toolbar views, the title stack and the flags are static so static
 * helpers and other classes can reach them.
 */
package melnevex.libv3.ui.base;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import com.facebook.CallbackManager;
import java.util.ArrayList;
import java.util.Observer;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.ookbeeme.services.message.ListNotificationInfo;
import melnevex.libv3.CallReceiver;
import melnevex.libv3.HeadSetReceiver;
import melnevex.libv3.ui.base.dialog.PromotionShareDialog;
import melnevex.libv3.ui.base.dialog.SignInDialog;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.libv3.R;
import melnevex.libv3.callback.ShareNavigator;
import melnevex.libv3.ui.item.MessageDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;

import com.arasthel.asyncjob.AsyncJob.AsyncResultAction;
import com.crashlytics.android.Crashlytics;
import java.io.File;
import java.util.List;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.analytic.ScreenInfo;
import com.appconfig.AppConfig;
import melnevex.lib.config.Platform;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ookbeeme.service.account2.ShareInfo;
import melnevex.lib.ookbeeme.service.account2.LoginResponse;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.AppUtils;
import melnevex.lib.ui.downloadqueue.DownloadQueueFragment;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.libv3.callback.ProductListener;
import melnevex.libv3.callback.ShareListener;
import melnevex.libv3.helpshift.HelpShiftActivity;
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
import org.springframework.util.CollectionUtils;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.newrelic.agent.android.NewRelic;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;
import java.util.Calendar;
import java.util.Date;
import melnevex.lib.DateFormatter;
import melnevex.lib.analytic.AnalyticEvents;
import melnevex.lib.data.RedeemInfo;
import melnevex.lib.debug.DebugSettings;
import melnevex.lib.event.RestartEvent;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.BaseRequest;
import melnevex.lib.request.Result;
import melnevex.lib.ookbeeme.service.account2.ShareInfoResponse;
import melnevex.lib.ookbeeme.services.message.MessageInfo;
import melnevex.lib.runtime.permission.PermissionRequest;
import melnevex.lib.share.ShareHelper;
import melnevex.lib.ui.custom.menu.MenuStrings;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.adapter.facebookshare.PromotionFacebookShareInfo;
import melnevex.lib.v3.utils.PrefUtils;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.test.AutoDownloadHelper;
import melnevex.libv3.test.AutoDownloadService;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.utilities.AppResourceUtils;
import melnevex.libv3.utilities.DeepLinkRouter;
import melnevex.libv3.utilities.LibraryDownloadUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import java.lang.reflect.Type;
import java.util.Observable;
import melnevex.lib.DownloadQueue;
import melnevex.lib.MagazineManager;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.services.message.GetCountNewMessageCore;
import melnevex.lib.ookbeeme.services.message.GetMessageCore;
import melnevex.lib.ookbeeme.services.message.GetNotificationsCore;
import melnevex.lib.ookbeeme.services.message.NotificationsInfo;
import melnevex.lib.ui.dialog.ParentalControlDialog;
import melnevex.libv3.ResourceLoader;
import melnevex.libv3.ui.custom.menusheet.BottomSheetLayout;
import melnevex.libv3.utilities.SettingsActivity;
import android.app.Dialog;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import com.facebook.AccessToken;
import melnevex.lib.dialog.ItemListDialog;
import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.ProfileResponse;
import melnevex.lib.request.AccountApiClient;
import melnevex.lib.ui.dialog.ResetDialog;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.utils.FileUtils;
import melnevex.libv3.ui.base.dialog.ForgotPasswordDialog;
import melnevex.libv3.ui.base.dialog.RedeemCodeDialog2;
import melnevex.libv3.ui.base.tabs.AudioShopFragment;
import melnevex.libv3.ui.base.tabs.BookShopFragment;
import melnevex.libv3.ui.base.tabs.BookShopFragment2;
import melnevex.libv3.ui.base.tabs.BookTabsFragment;
import melnevex.libv3.ui.base.tabs.FeaturedTabsFragment;
import melnevex.libv3.ui.base.tabs.FeaturedTabsFragment2;
import melnevex.libv3.ui.base.tabs.FollowingTabsFragment;
import melnevex.libv3.ui.base.tabs.MediaTabsFragment;
import melnevex.libv3.ui.base.tabs.NewspaperShopFragment;
import melnevex.libv3.ui.base.tabs.NovelShopFragment;
import melnevex.libv3.ui.base.tabs.ShopCategoryFragment;
import melnevex.libv3.ui.base.shelf.LibraryShelfFragment;
import melnevex.libv3.ui.base.shelf.MyShelfTab;
import melnevex.libv3.ui.base.shelf.ShopTabsFragment;
import melnevex.libv3.ui.browse.BrowseFragment;
import melnevex.libv3.ui.feature.audio.ShopStandFragment;
import melnevex.libv3.ui.promotion.PromotionFragment;
import android.app.Activity;
import android.os.CountDownTimer;

import java.util.Collection;
import melnevex.lib.AnalyticsApplication;
import melnevex.lib.DateHelper;
import melnevex.lib.PreferenceHelper;
import melnevex.lib.ookbeeme.service.libraryapi.model.RemovedItemInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import melnevex.libv3.model.PaymentDetail;
import melnevex.libv3.service.shop.payment.ObServicePaymentContext;
import melnevex.libv3.service.shop.payment.SmartClaimCore;
import melnevex.libv3.service.shop.payment.SmartPaymentAccessTokenCore;
import melnevex.libv3.ui.base.dialog.GuideFragment;
import melnevex.libv3.ui.base.dialog.PurchaseCartFragment;
import melnevex.libv3.ui.base.dialog.RegisterDialog;
import melnevex.libv3.ui.base.fragments.SettingsDialogFragment;
import melnevex.libv3.ui.item.NotificationDialogFragment;
import melnevex.libv3.utilities.AlertHelper;
import melnevex.libv3.utilities.PriceCalculator;
import androidx.collection.ArrayMap;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.debug.remote.DebugRegistry;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueCacheInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueStatus;
import melnevex.lib.BaseIssue;
import melnevex.lib.PdfIssueViewer;
import melnevex.lib.EpubLoader;
import melnevex.lib.ui.listener.ViewerDownloadListener;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.download.ContentItem;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ScreenUtils;
import melnevex.lib.v3.audio.ObAudioBook;
import melnevex.lib.v3.audio.ObAudioController;
import melnevex.lib.v3.audio.ObAudioControllerListener;
import melnevex.libv3.database.OrmUserPurchaseLogDbManager;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;
import melnevex.libv3.ui.base.event.LibraryUpdateNotifier;
import melnevex.libv3.utilities.UserFolderUtils;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import java.io.IOException;
import java.text.SimpleDateFormat;
import melnevex.lib.ookbeeme.service.PushProfile;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;
import melnevex.lib.v3.utils.BaseLibraryUtils;
import melnevex.libv3.utilities.OneTimeMigrationUtils;

/**
 * Implements Observer so update() receives events published on AnalyticEvents; onCreate adds this
 * activity as an observer, and onDestroy deletes every observer that AnalyticEvents holds.
 */
public class FragmentTabs extends ObAppCompatActivity implements Observer {

    /**
     * These two keys hold the same values as KEY_VIEW_RESTART and KEY_REGISTRATION_ID further
     * down; the registration id key matches the literal that GcmRegistrar reads and writes in the
     * push preferences.
     */
    public static final String viewRestartKey = "viewRestart";
    public static final String registrationIdKey = "registration_id";
    private static final int DEFAULT_TAB = 0;

    public static final int TAB_FIRST = 0;
    public static final int TAB_SECOND = 1;
    public static final int TAB_THIRD = 2;

    /**
     * Same value as REQUEST_CODE_SETTINGS, the code openSettings uses to start SettingsActivity
     * for a result.
     */
    public static final int REQUEST_CODE = 1122;

    private static final String autoDisplayKey = "Autodisplay";
    private static final String appVersionKey = "appVersion";
    private static final int playServicesRequestCode = 9000;
    private static final String gcmSenderId = "YOUR_GCM_SENDER_ID";

    private static final String gcmTag = "AppGCM";
    /**
     * Static toolbar views, found in loadFeatureFlags. Because they are static, the static title
     * helpers and setupToolbarButtons can reach them without an instance, and they point at the
     * views of whichever instance ran loadFeatureFlags last.
     */
    private static ImageView headerImageView, backButtonView, avatarImage;
    private static TextView titleText;
    private static TextView subtitleText;
    /**
     * Latest instance, set in onCreate and again in onStart; DeepLinkRouter2 calls,
     * LibraryDownloadUtils, showBadgeCount, updateParentalControlVisibility and the download
     * loaders all use this reference rather than this.
     */
    public static FragmentActivity activity;
    /**
     * Every featureFlag field in these groups is read from a boolean resource in loadFeatureFlags,
     * so each stays false until onCreate reaches that call; other classes read them as static
     * fields after that.
     */
    public static boolean featureFlagCapA;
    public static boolean featureFlagCapB;
    public static boolean featureFlagCapC;
    public static boolean featureFlagCapD;
    public static String launchUrl;
    public static boolean editMode;
    public static boolean featureFlagCapF;
    public static boolean featureFlagCapG;
    public static boolean featureFlagCapH;
    public static boolean featureFlagCapI;
    public static boolean featureFlagCapJ;
    public static boolean featureFlagCapK;
    public static boolean featureFlagCapL;
    public static boolean featureFlagCapM;

    public static boolean featureFlagG;
    public static boolean featureFlagH;
    public static boolean featureFlagI;
    public static boolean featureFlagJ;
    public static boolean featureFlagK;
    public static boolean featureFlagL;
    public static boolean featureFlagM;
    public static boolean featureFlagN;
    public static boolean featureFlagO;
    public static boolean featureFlagP;
    public static boolean featureFlagQ;
    public static boolean featureFlagR;
    public static boolean featureFlagS;
    public static boolean featureFlagT;
    public static boolean featureFlagU;
    public static boolean featureFlagV;

    /**
     * autoLoginFlag turns on app and user message counting in showPendingNotifications and zeroes
     * the drawer points text; autoSyncFlag zeroes the ticket text and lets onCreate fetch follow
     * info for a signed-in user.
     */
    public static boolean autoLoginFlag;
    public static boolean autoSyncFlag;
    public static boolean featureFlagY;
    public static boolean featureFlagZ;
    // Read by the shop tabs (new-release page, SkillLane tab) and the audio feature page.
    public static boolean newReleaseEnabled;
    public static boolean skillLaneEnabled;
    public static boolean screenPanelEnabled;
    private static String currentTitle = "";
    private static ArrayList<String> pendingTabNames = new ArrayList<>();
    /**
     * Static so it survives activity recreation: onStart reports the Analytics activity start,
     * resumes downloads and syncs purchase logs only while it is false, then sets it; onDestroy
     * and the exit path of onBackPressed report the stop and clear it.
     */
    private static boolean analyticsTracking = false;
    public static String pendingRegistrationValue;
    /**
     * When true, onCreate starts the auto-download service and dispatches its checker action,
     * onBackPressed asks it for a progress update and onDestroy dispatches its operate action.
     */
    public static boolean autoDownloadEnabled = false;
    private DrawerLayout drawerLayout;
    private ListView listView;
    /**
     * Arms the double-press exit: the first back press with an empty back stack sets it, and a
     * posted runnable clears it 2000 ms later.
     */
    private boolean backPressedOnce = false;
    // 15 minutes
    private long refreshIntervalMillis = 900000L;
    private ProgressDialog loadingDialog;
    /**
     * Shared by loadOfflineMessages and countUserMessages, which each overwrite it; it holds
     * whichever preference store was read last, not one fixed store.
     */
    private SharedPreferences preferences;
    private GcmRegistrar gcmRegistrar;
    /**
     * Runs the sessionCheckRunnable loop and is handed to MagazineManager.init; onStop, onDestroy
     * and a 401 answer remove the loop's pending post from it.
     */
    private Handler handler = new Handler();
    /**
     * Holds a redeem link that arrived while signed out; onPlatformSelected posts it once after
     * login and then clears it.
     */
    private Runnable pendingDeepLinkRunnable;
    private HeadSetReceiver headSetReceiver;
    private CallReceiver callReceiver;
    private LinearLayout contentLayout;
    String menuItems[] = {"Buffet", "A-La-Carte"};
    private boolean isFlagAH;
    private boolean isFlagAK = true;
    /**
     * Passed as the cursor and action arguments of requestGetNotificationInfo from
     * showPendingNotifications; nothing in this class changes either value.
     */
    private String pendingTypeKey = "n";
    private String pendingId = "0";
    /**
     * Set when the app-message count answers; updateMessageBadge writes the badge only once the
     * flag matching the current login state is set, then clears both flags.
     */
    private boolean appMessagePending = false;
    private boolean isFlagAO = false;
    /**
     * Last server count of app messages newer than the newest stored one; both count callbacks add
     * it into the badge total.
     */
    private int appMessageCount = 0;
    private RelativeLayout badgeLayout;
    private TextView badgeText;
    private int userMessageCount = 0;
    /**
     * Last notification list, from a successful notifications request or from saveNotifications;
     * showProfile hands it to NotificationDialogFragment, and it is still null before either has
     * happened.
     */
    private ListNotificationInfo notificationInfo;
    private ViewGroup contentContainer;
    private ImageButton imageButtonA, imageButtonB;
    private androidx.legacy.app.ActionBarDrawerToggle legacyFragmentHelper;
    // Facebook callback manager
    private CallbackManager callbackManager;

    /**
     * Drawer menu created in initDrawer; most callbacks below dereference it, so initDrawer has to
     * run before any navigation event, which onCreate arranges by calling it before setupTabs and
     * showPendingDialog.
     */
    private DrawerMenu analyticsTracker;
    /**
     * Latest sign-in dialog; each showLoginDialog call replaces it, and the Facebook callbacks
     * re-enable its Facebook button and forward the login result to it.
     */
    private SignInDialog signInDialog;


    /**
     * Latest promotion dialog; a visible one is dismissed before a new one opens, and
     * sharePromotionOnFacebook dismisses it before sharing.
     */
    private PromotionShareDialog promotionShareDialog;


    /**
     * Tab switcher created in loadFeatureFlags over R.id.fragmentContainer; setupTabs adds the
     * tabs, forceSelectTab takes a section and a child tab, and selectTab takes a tag and a
     * screen.
     */
    public TabSwitcher currentTabFragment;
    /**
     * Every network request in this class goes through this manager; onStart starts it before
     * issuing requests, and onStop asks it to stop.
     */
    private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);




    // Routes navigation events to the matching section and child tab.
    private ShareNavigator tabEventListener = new ShareNavigator() {

        // Opens a MessageDialog in its non-automatic mode and passes both values through to it
        // unchanged.
        @Override
        public void setSource(boolean isFinished, String isTransitionNext) {
            MessageDialog messageDialog = new MessageDialog(false, tabCallbacks, spiceManager, FragmentTabs.this);
            messageDialog.setSource(isFinished, isTransitionNext);
            messageDialog.show(getSupportFragmentManager(), "");
        }

        // The message argument is not read; every call moves to the inbox tab, sets the library
        // subtitle and selects drawer row 99021.
        @Override
        public void showMessage(String message) {
            setSubtitle(getString(R.string.subtitle_library));
            analyticsTracker.setSelectedItem(99021);
            currentTabFragment.forceSelectTab(getResources().getString(R.string.section_inbox), getResources().getString(R.string.tab_inbox));
        }

        // Picks the shelf child tab by id, e.g. "audio" selects tab_audio in section_shelf. The
        // subtitle and drawer row 99044 are set first, so an unknown id changes them but leaves
        // the tab as it was.
        @Override
        public void openUrl(String tabId) {
            setSubtitle(getString(R.string.subtitle_library));
            analyticsTracker.setSelectedItem(99044);
            switch (tabId) {
                case "book":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_shelf), getResources().getString(R.string.tab_book));
                    break;
                case "magazine":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_shelf), getResources().getString(R.string.tab_magazine));
                    break;
                case "audio":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_shelf), getResources().getString(R.string.tab_audio));
                    break;
            }
        }


        // Moves to the book tab of the tags section, with the tags subtitle and drawer row 99022.
        @Override
        public void getTag() {
            setSubtitle(getString(R.string.subtitle_tags));
            analyticsTracker.setSelectedItem(99022);
            currentTabFragment.forceSelectTab(getResources().getString(R.string.section_tags), getResources().getString(R.string.tab_book));
        }

        // isDone keeps the screen name, subtitle and drawer row 99023 unchanged unless the type
        // matched one of the seven cases; for "comic" nothing at all changes. A null type throws,
        // because a switch on a String calls hashCode on it.
        @Override
        public void showTopCharts(String catalogType) {
            boolean isDone = false;
            switch (catalogType) {
                case "book":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_top_charts), getResources().getString(R.string.tab_book));
                    isDone = true;
                    break;
                case "magazine":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_top_charts), getResources().getString(R.string.tab_magazine));
                    isDone = true;
                    break;
                case "audio":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_top_charts), getResources().getString(R.string.tab_audio));
                    isDone = true;
                    break;
                case "disney":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_top_charts), getResources().getString(R.string.tab_disney));
                    isDone = true;
                    break;
                case "novel":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_top_charts), getResources().getString(R.string.tab_novel));
                    isDone = true;
                    break;
                case "video":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_top_charts), getResources().getString(R.string.tab_video));
                    isDone = true;
                    break;
                case "newspaper":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_top_charts), getResources().getString(R.string.tab_newspaper));
                    isDone = true;
                    break;
            }
            if (isDone) {
                getTracker().setScreen("Screen - Top Charts");
                setSubtitle(getString(R.string.subtitle_top_charts));
                analyticsTracker.setSelectedItem(99023);
            }
        }

        // Only book and magazine switch tabs; the subtitle and drawer row 99028 are set for any
        // type, and a null type throws at equals.
        @Override
        public void showCatalog(String type) {
            setSubtitle(getString(R.string.subtitle_catalog));
            analyticsTracker.setSelectedItem(99028);
            if (type.equals("book")) {
                currentTabFragment.forceSelectTab(getResources().getString(R.string.section_catalog), getResources().getString(R.string.tab_book));
            } else if (type.equals("magazine")) {
                currentTabFragment.forceSelectTab(getResources().getString(R.string.section_catalog), getResources().getString(R.string.tab_magazine));
            }
        }

        // Subtitle and drawer row 99029 are set before the switch, so any type changes them even
        // when no tab matches.
        @Override
        public void showRecommendations(String catalogType) {
            setSubtitle(getString(R.string.subtitle_recommendations));
            analyticsTracker.setSelectedItem(99029);
            switch (catalogType) {
                case "book":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_recommendations), getResources().getString(R.string.tab_book));
                    break;
                case "magazine":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_recommendations), getResources().getString(R.string.tab_magazine));
                    break;
                case "audio":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_recommendations), getResources().getString(R.string.tab_audio));
                    break;
            }

        }

        // Same pattern as showTopCharts with three types; a match records the Browse screen name
        // and sets the subtitle and drawer row 99038.
        @Override
        public void showBrowse(String catalogType) {
            boolean isDone = false;
            switch (catalogType) {
                case "book":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_browse), getResources().getString(R.string.tab_book));
                    isDone = true;
                    break;
                case "magazine":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_browse), getResources().getString(R.string.tab_magazine));
                    isDone = true;
                    break;
                case "audio":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_browse), getResources().getString(R.string.tab_audio));
                    isDone = true;
                    break;
            }
            if (isDone) {
                getTracker().setScreen("Screen - Browse");
                setSubtitle(getString(R.string.subtitle_browse));
                analyticsTracker.setSelectedItem(99038);
            }
        }

        // Six types, with no newspaper case unlike showTopCharts; a match records the Categories
        // screen name and sets drawer row 99039.
        @Override
        public void showCategories(String catalogType) {
            boolean isDone = false;
            switch (catalogType) {
                case "book":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_categories), getResources().getString(R.string.tab_book));
                    isDone = true;
                    break;
                case "magazine":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_categories), getResources().getString(R.string.tab_magazine));
                    isDone = true;
                    break;
                case "audio":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_categories), getResources().getString(R.string.tab_audio));
                    isDone = true;
                    break;
                case "disney":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_categories), getResources().getString(R.string.tab_disney));
                    isDone = true;
                    break;
                case "novel":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_categories), getResources().getString(R.string.tab_novel));
                    isDone = true;
                    break;
                case "video":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_categories), getResources().getString(R.string.tab_video));
                    isDone = true;
                    break;
            }
            if (isDone) {
                getTracker().setScreen("Screen - Categories");
                setSubtitle(getString(R.string.subtitle_categories));
                analyticsTracker.setSelectedItem(99039);
            }
        }

        // Child pages are feature, topcharts, newreleases, follow and category. Only feature also
        // records the screen name; any match sets the subtitle and drawer row 99024, and other
        // values change nothing.
        @Override
        public void showFeaturedBooks(String childPageType) {
            boolean isDone = false;
            switch (childPageType) {
                case "feature":
                    getTracker().setScreen("Screen - Featured Books");
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_books), getResources().getString(R.string.tab_feature));
                    isDone = true;
                    break;
                case "topcharts":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_books), getResources().getString(R.string.tab_top_charts));
                    isDone = true;
                    break;
                case "newreleases":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_books), getResources().getString(R.string.tab_new_releases));
                    isDone = true;
                    break;
                case "follow":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_books), getResources().getString(R.string.tab_follow));
                    isDone = true;
                    break;
                case "category":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_books), getResources().getString(R.string.tab_category));
                    isDone = true;
                    break;
            }

            if (isDone) {
                setSubtitle(getString(R.string.subtitle_featured_books));
                analyticsTracker.setSelectedItem(99024);
            }

        }

        // Same five child pages under the book store section, with drawer row 99027 and no screen
        // name.
        @Override
        public void showBookSection(String childPageType) {
            boolean isDone = false;
            switch (childPageType) {
                case "feature":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_book_store), getResources().getString(R.string.tab_feature));
                    isDone = true;
                    break;
                case "topcharts":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_book_store), getResources().getString(R.string.tab_top_charts));
                    isDone = true;
                    break;
                case "newreleases":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_book_store), getResources().getString(R.string.tab_new_releases));
                    isDone = true;
                    break;
                case "follow":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_book_store), getResources().getString(R.string.tab_follow));
                    isDone = true;
                    break;
                case "category":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_book_store), getResources().getString(R.string.tab_category));
                    isDone = true;
                    break;
            }

            if (isDone) {
                setSubtitle(getString(R.string.subtitle_book_store));
                analyticsTracker.setSelectedItem(99027);
            }
        }

        // Newspaper counterpart of showFeaturedBooks, with drawer row 99026; only feature records
        // the screen name.
        @Override
        public void showFeaturedNewspapers(String childPageType) {
            boolean isDone = false;
            switch (childPageType) {
                case "feature":
                    getTracker().setScreen("Screen - Featured Newspapers");
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_newspapers), getResources().getString(R.string.tab_feature));
                    isDone = true;
                    break;
                case "topcharts":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_newspapers), getResources().getString(R.string.tab_top_charts));
                    isDone = true;
                    break;
                case "newreleases":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_newspapers), getResources().getString(R.string.tab_new_releases));
                    isDone = true;
                    break;
                case "follow":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_newspapers), getResources().getString(R.string.tab_follow));
                    isDone = true;
                    break;
                case "category":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_newspapers), getResources().getString(R.string.tab_category));
                    isDone = true;
                    break;
            }

            if (isDone) {
                setSubtitle(getString(R.string.subtitle_featured_newspapers));
                analyticsTracker.setSelectedItem(99026);
            }
        }

        // Magazine counterpart of showFeaturedBooks, with drawer row 99025; only feature records
        // the screen name.
        @Override
        public void showFeaturedMagazines(String childPageType) {
            boolean isDone = false;
            switch (childPageType) {
                case "feature":
                    getTracker().setScreen("Screen - Featured Magazines");
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_magazines), getResources().getString(R.string.tab_feature));
                    isDone = true;
                    break;
                case "topcharts":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_magazines), getResources().getString(R.string.tab_top_charts));
                    isDone = true;
                    break;
                case "newreleases":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_magazines), getResources().getString(R.string.tab_new_releases));
                    isDone = true;
                    break;
                case "follow":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_magazines), getResources().getString(R.string.tab_follow));
                    isDone = true;
                    break;
                case "category":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_magazines), getResources().getString(R.string.tab_category));
                    isDone = true;
                    break;
            }

            if (isDone) {
                setSubtitle(getString(R.string.subtitle_featured_magazines));
                analyticsTracker.setSelectedItem(99025);
            }
        }

        // Four child pages with no follow case; it shares drawer row 99047 with showCategoryList,
        // so both screens highlight the same row.
        @Override
        public void showCategoryItems(String childPageType) {
            boolean isDone = false;
            String title = getString(R.string.section_category_items);
            switch (childPageType) {
                case "feature":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_feature));
                    isDone = true;
                    break;
                case "topcharts":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_top_charts));
                    isDone = true;
                    break;
                case "newreleases":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_new_releases));
                    isDone = true;
                    break;
                case "category":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_category));
                    isDone = true;
                    break;
            }

            if (isDone) {
                setSubtitle(getString(R.string.subtitle_category_items));
                analyticsTracker.setSelectedItem(99047);
            }
        }

        // The default case sends any other value to the feature tab, so the subtitle and drawer
        // row 99049 are set on every call; e.g. "newreleases" lands on the feature tab.
        @Override
        public void showTopCategory(String childPageType) {
            String title = getString(R.string.section_top_category);
            switch (childPageType) {
                case "feature":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_feature));
                    break;
                case "topcharts":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_top_charts));
                    break;
                case "category":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_category));
                    break;
                default:
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_feature));
                    break;
            }

            setSubtitle(getString(R.string.subtitle_top_category));
            analyticsTracker.setSelectedItem(99049);
        }

        // Five child pages under the category list section; a match sets its subtitle and drawer
        // row 99047.
        @Override
        public void showCategoryList(String childPageType) {
            boolean isDone = false;
            String title = getString(R.string.section_category_list);
            switch (childPageType) {
                case "feature":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_feature));
                    isDone = true;
                    break;
                case "topcharts":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_top_charts));
                    isDone = true;
                    break;
                case "newreleases":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_new_releases));
                    isDone = true;
                    break;
                case "follow":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_follow));
                    isDone = true;
                    break;
                case "category":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_category));
                    isDone = true;
                    break;
            }

            if (isDone) {
                setSubtitle(getString(R.string.subtitle_category_list));
                analyticsTracker.setSelectedItem(99047);
            }
        }

        // Only this token is handled, compared without regard to case; the message is treated as
        // the promotion id, and the dialog opens with isLogedIn false.
        @Override
        public void showAlert(String message, String eventToken) {
            if (eventToken.equalsIgnoreCase("promotion_share_before_get_book")) {
                showPromotionShareDialog(message, false);
            }
        }
    };


    public static boolean featureFlagCapE;
    private static String savedText = "";
    private static ArrayList<String> savedTextList = new ArrayList<>();

    private boolean enabledByDefault = true;
    /**
     * The remote API session.
     */
    private NotificationListener notificationListener = new NotificationListener() {
        // Writes the unread count into the drawer's points text and redraws the menu so the new
        // number shows.
        @Override
        public void setUnreadCount(String value) {
            analyticsTracker.setPointsText(value);
            analyticsTracker.refreshMenuAdapter();
        }

        @Override
        public String getUnreadCount() {
            return analyticsTracker.getPointsText();
        }

        // Keeps the list so the next showProfile shows it without waiting for a new request.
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

        // Non-audio content opens through DeepLinkRouter2 with the content id as the link and the
        // type passed on; audio content needs shelfInfo, and without it the call does nothing.
        @Override
        public void openContent(int type, String contentId, String contentName, AudioBookInfo shelfInfo) {
            if (type != ContentType.AUDIO.getIntValue())
                DeepLinkRouter2.openLink(contentId, null, 0, activity, spiceManager, type, false);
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
    private SelectionCallback selectionCallback = new SelectionCallback() {
        // Drawer action codes; codes not listed, such as 906 or 908, do nothing. 916 only records
        // the help screen name, and only while tracking is on.
        @Override
        public void setIndex(int value) {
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
                    if (AppConfig.trackingEnabled) {
                        getTracker().setScreen("Screen – Help");
                    }
                    break;

                case 917:
                    // Start a new HelpShiftActivity
                    Intent intent = new Intent(FragmentTabs.this, HelpShiftActivity.class);
                    FragmentTabs.this.startActivity(intent);
                    break;

                case 918:
                    showHowToMelnevexDialog();
                    break;

                case 919:
                    // A new queue fragment is built on each tap, like the toolbar download button
                    // but with a different background color resource.
                    DownloadQueueFragment fragment = new DownloadQueueFragment(AppConfig.featureFlagA, true);
                    fragment.setBackgroundColor(getResources().getColor(R.color.s));
                    fragment.show(getSupportFragmentManager(), "");
                    break;

                case 920:
                    showRatingDialog();
                    break;
            }
        }

        // Opens the value as a URL through an ACTION_VIEW intent.
        @Override
        public void setValue(String url) {
            openUrl(url);
        }

        // Maps a drawer label to one of three fixed messages in handleMenuItem.
        @Override
        public void setLabel(String label) {
            handleMenuItem(label);
        }
    };
    /**
     * Drawer for navigation bar.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Handles three toolbar views by id. Search stops any playing sample before opening
        // SearchPage. The header image, whose id is R.id.toolbar_title, unchecks the drawer's
        // checked row and opens the drawer.
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.toolbar_back) {
                onBackPressed();
            } else if (v.getId() == R.id.kz) {
                SamplePlayer.getInstance().stopIfPlaying();
                FragmentManager manager = getSupportFragmentManager();
                SearchPage page = new SearchPage();
                page.show(manager, "");
            } else if (v.getId() == R.id.toolbar_title) {
                listView.setItemChecked(listView.getCheckedItemPosition(), false);
                drawerLayout.openDrawer(listView);
            }
        }
    };
    private ShareListener shareListener = new ShareListener() {
        @Override
        public void onShareCancelled() {
        }

        // Runs after a login succeeds. In order: analytics dimensions, last login date, toast,
        // follow info, drawer rows, then a library sync behind a progress dialog. Without waiting
        // for that sync it also sets the crash reporter id, refreshes message counts, updates the
        // push installation, publishes the login event, resumes downloads, syncs purchase logs,
        // runs any pending deep link, registers for push and starts the one-time migrations.
        @Override
        public void onPlatformSelected(Platform platform, boolean success) {
            sendUserDimensions();
            updateLastLoginDate(UserManager.getInstance().getSession().getAccount().getLastLoginDate());

            Toast.makeText(getApplicationContext(), "You now logged in.", Toast.LENGTH_LONG).show();

            if (featureFlagT)
                FollowManager.getInstance().fetchFollowInfo(spiceManager);

            analyticsTracker.updateItemVisibility();
            // This dialog stays up until the sync callback below dismisses it.
            final ProgressDialog dialog = ProgressDialog.show(FragmentTabs.this, "", getResources().getString(R.string.dr));

            AutoDownloadHelper.fetchLibraryAndSync(FragmentTabs.this, new AsyncResultAction() {
                @Override
                public void onResult(Object result) {
                    onSyncFinished((Boolean) result);
                }

                public void onSyncFinished(Boolean result) {
                    dialog.dismiss();
                    OrmUserLibraryDatabaseManager ormDbManager = OrmUserLibraryDatabaseManager.getInstance(getApplicationContext(), UserManager.getInstance().getSession().getAccount().getUserId());
                    // The library is read with the parental control filter from the settings, so
                    // filtered items do not count as content.
                    List<UserLibraryInfo> list = ormDbManager.getAllUserLibraryInfoItems(false, ApplicationSetting.isEnableParentalControl(FragmentTabs.this));

                    // With the library feature off or an empty library, showPendingDialog opens
                    // the first shop; otherwise the library tabs reload, switching to the library
                    // tab when success is true, and checkUserLibrarySync may start the first
                    // server sync.
                    if (!featureFlagQ || CollectionUtils.isEmpty(list))
                        showPendingDialog();
                    else {
                        updateFragmentState(false, success);
                        checkUserLibrarySync();
                    }
                }
            });

            Crashlytics.setUserIdentifier(String.valueOf(UserManager.getInstance().getSession().getAccount().getToken().getMelnevexNumericId()));

            showPendingNotifications();
            syncParseInstallation();
            AnalyticEvents.getInstance().publish(new AnalyticsEvent(AnalyticsEvent.TYPE_LOGIN, null));

            resumeDownloadQueue();
            syncPurchaseLogs();

            // Posted rather than run inline, so the deep link runs after this callback returns;
            // clearing the field makes it run once.
            if (pendingDeepLinkRunnable != null) {
                new Handler().post(pendingDeepLinkRunnable);
                pendingDeepLinkRunnable = null;
            }

            // getGcmRegistrar creates the registrar on first use and reuses it afterwards.
            getGcmRegistrar().register();
            registerObservers();
        }

        // The title argument is used as the promotion code, which sharePromotionOnFacebook redeems
        // after a successful share.
        @Override
        public void onShareInfo(final String title, final ShareInfo shareInfo) {
            sharePromotionOnFacebook(shareInfo, title);
        }

        @Override
        public void onShareText(String title, String message) {

        }

        // A failed share clears the tracker session.
        @Override
        public void onShareFailed() {
            getTracker().clearSession();
        }

        // Only the title is logged; the message is not used.
        @Override
        public void onShareResult(String title, String message) {
            String screenName = "deva/" + AppConfig.appName;
            getTracker().logEvent(title);
        }
    };

    /**
     * The session process handler.
     */
    public Runnable sessionCheckRunnable = new Runnable() {
        // Resets TokenAuthorizer to Idle before each check. A 401 logs out, asks for login, clears
        // AppConfig.featureFlagC and removes this runnable; a loaded response resends analytics
        // dimensions and sets featureFlagC, which the user-message and notification requests check
        // before sending.
        @Override
        public void run() {
            TokenAuthorizer.state = TokenAuthorizer.AuthState.Idle;
            new TokenAuthorizer(FragmentTabs.this, spiceManager, new ProductListener() {

                @Override
                public void onProductError(ServiceError error) {
                    if (error.getCode() == 401) {
                        logout(false);
                        showLoginDialog(false);
                        AppConfig.featureFlagC = false;
                        handler.removeCallbacks(sessionCheckRunnable);
                    }
                }

                @Override
                public void onProductLoaded(LoginResponse loginResponse) {
                    sendUserDimensions();
                    AppConfig.featureFlagC = true;
                }

                @Override
                public void onLoadComplete() {
                    AppConfig.featureFlagC = false;
                }
            }, false);

            // Reposts itself every refreshIntervalMillis, so a single postDelayed starts a loop
            // that runs until removeCallbacks in onStop, onDestroy or the 401 path.
            handler.postDelayed(sessionCheckRunnable, refreshIntervalMillis);
        }
    };
    private final Handler uiHandler = new Handler();
    /**
     * Drawable callback that setHeaderColor attaches below API 17: it schedules animation frames
     * on uiHandler at the time the drawable asks for and removes them when the drawable
     * unschedules.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {

        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            uiHandler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            uiHandler.removeCallbacks(what);
        }
    };
    private Drawable previousBackground = null;
    /**
     * Last color given to setHeaderColor, stored on every API level.
     */
    private int headerColor = 0xFF666666;
    /**
     * The activity's TabCallbacks, given to the tab switcher, the drawer, dialogs and, through
     * ScreenHolder, to other components; each method hands off to one activity method.
     */
    private TabCallbacks tabCallbacks = new TabCallbacks() {
        // Logs out and shows the logged-out toast, since logout gets true.
        @Override
        public void goBack() {
            logout(true);
        }

        // Stores the value as the drawer's ticket text and redraws the menu; nothing is opened.
        @Override
        public void openUrl(String url) {
            analyticsTracker.setTicketText(url);
            analyticsTracker.refreshMenuAdapter();
        }

        // Opens the quick settings dialog, preselecting the entry whose title matches msg.
        @Override
        public void showMessage(String msg) {
            showQuickSettingDialog(msg);
        }

        // Same routing as NotificationListener.openContent: non-audio through DeepLinkRouter2,
        // audio only when shelfInfo is present.
        @Override
        public void showItem(int type, String id, String name, AudioBookInfo shelfInfo) {
            if (type != ContentType.AUDIO.getIntValue())
                DeepLinkRouter2.openLink(id, null, 0, activity, spiceManager, type, false);
            else {
                if (shelfInfo != null)
                    handleRequest(id, name, shelfInfo);
            }
        }

        // Both values go to handleMenuAction as tag and screen.
        @Override
        public void showAlert(String title, String message) {
            handleMenuAction(title, message);
        }

        // Opens the RegisterDialog.
        @Override
        public void refresh() {
            showInfoDialog2();
        }

        @Override
        public void setTab(int color) {
            setHeaderColor(color);
        }

        // Shows the sign-in dialog for either value; the flag becomes its gotoMyshelv argument.
        @Override
        public void setLoading(boolean flag) {
            FragmentTabs.this.showLoginDialog(flag);
        }

        // Maps to updateFragmentState(hardRefresh, switchTabs); e.g. (false, true) moves a
        // signed-in user to the library tab and reloads it.
        @Override
        public void setRefreshing(boolean refresh, boolean network) {
            FragmentTabs.this.updateFragmentState(refresh, network);
        }

        // Lowers the drawer ticket count by one through decrementBadgeCount.
        @Override
        public void dismiss() {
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

        // Type 0 shows an error dialog and type 1 parses a payment result; see handleResult.
        @Override
        public void setTabData(int index, Object result) {
            handleResult(index, result);
        }
    };
    // The screen that ScreenHolder hands to the tab fragments: this activity's tab callbacks.
    private TabCallbacks mainScreen = tabCallbacks;
    // A redeem link (u/r/<code>) that DeepLinkRouter2 hands back is redeemed here.
    private DeepLinkRouter2.Listener deepLinkListener = new DeepLinkRouter2.Listener() {
        // Redeems the code with no email and "Redeem" as the message.
        @Override
        public void onRedeem(String code) {
            redeemPromotionCode("", code, "Redeem");
        }
    };
    /*
     * Pre-defined constants.
     */
    private QuickReturnFooter.FooterActionListener footerListener = new QuickReturnFooter.FooterActionListener() {

        @Override
        public void onFifthClick(View v) {

            String phoneNo = "";
            new ActionLauncher(FragmentTabs.this).launch(phoneNo);

        }

        // Signed-out users get a toast and the sign-in dialog; signed-in users switch to the tab
        // named by these resources with drawer row 99044.
        @Override
        public void onFirstClick(View v) {
            if (!UserManager.getInstance().getSession().isRegistered()) {
                Toast.makeText(FragmentTabs.this, "Please Login first.", Toast.LENGTH_SHORT).show();

                tabCallbacks.setLoading(true);
            } else {
                analyticsTracker.setSelectedItem(99044);
                setSubtitle(getString(R.string.dA));
                tabCallbacks.showAlert(getResources().getString(R.string.um), getResources().getString(R.string.aB));
            }
        }

        // Switches to the tab named by these resources, selecting drawer row 99022.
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

        // Same as onFourthClick with drawer row 99023 and another tab resource.
        @Override
        public void onSecondClick(View v) {
            analyticsTracker.setSelectedItem(99023);
            setSubtitle(getString(R.string.hy));
            tabCallbacks.showAlert(getResources().getString(R.string.xk), getResources().getString(R.string.J));
        }

        // Compares the footer title with the seven QuickReturnFooter.titleIds entries; a match
        // selects a drawer row and routes through ScreenHolder's screen, which onCreate sets to
        // tabCallbacks, so it ends in handleMenuAction. e.g. titleIds[3] selects row 99027. A
        // title with no match changes nothing.
        @Override
        public void onTextChanged(View v, String title) {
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
    /**
     * Rebuilt by trackPage for each deep link and filled by parseParams with one entry per query
     * parameter after the first.
     */
    private List<ScreenInfo> trackingParams = new ArrayList<>();

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return super.registerReceiver(receiver, filter);
    }

    /*
     * Initiate drawers and menu items.
     */
    private void initDrawer() {
        // The drawer and its list come from the layout set by setContentView, which onCreate calls
        // earlier. Lock mode 0 is DrawerLayout.LOCK_MODE_UNLOCKED.
        drawerLayout = (DrawerLayout) findViewById(R.id.gB);
        listView = (ListView) findViewById(R.id.or);
        drawerLayout.setDrawerShadow(R.drawable.fN, Gravity.START);
        drawerLayout.setDrawerLockMode(0);
        // DrawerMenu gets both the drawer selection callback and the tab callbacks; refreshMenu
        // builds its rows before setupTabs changes their visibility.
        analyticsTracker = new DrawerMenu(this, getApplicationContext(), drawerLayout, listView, selectionCallback, tabCallbacks, this);
        analyticsTracker.refreshMenu();

        // The counts start at "0" so the texts are numeric before the first server answer;
        // decrementBadgeCount parses the ticket text as an int.
        if (autoLoginFlag) {
            analyticsTracker.setPointsText("0");
        }

        if (autoSyncFlag) {
            analyticsTracker.setTicketText("0");
        }

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            // Each opening of the drawer refreshes message and notification counts.
            @Override
            public void onDrawerOpened(View activeView) {
                showPendingNotifications();
            }

            @Override
            public void onDrawerSlide(View slideView, float slideOffset) {
            }

            // Starting a drag clears the checked row so no stale highlight shows while the drawer
            // moves.
            @Override
            public void onDrawerStateChanged(int pState) {
                if (pState == DrawerLayout.STATE_DRAGGING) {
                    listView.setItemChecked(listView.getCheckedItemPosition(), false);
                }
            }

            @Override
            public void onDrawerClosed(View pInitiativeView) {

            }
        });
    }

    /*
     * Checks the config file, or the special case when there is none.
     */
    private boolean isConfigReady() {

        // Returns false when a configuration was applied, from config.txt in the primary directory
        // or from the device table in needsSpecialHandling, and true otherwise; e.g. a config.txt
        // that fails to load gives true, and so does a missing file on an unlisted model.
        File file = new File(AppConfig.getPrimaryDir(), "config.txt");

        if (file.exists()) {  //Found a config file.
            if (AppUtils.loadConfig(file))
                return false;
        } else if (needsSpecialHandling())
            return false;

        return true;
    }

    /**
     * The JSON comes from a per-device string resource; any missing key or parse error returns
     * false without calling saveConfig.
     */
    private boolean loadScreenSizes(int resId) {

        String json = getResources().getString(resId);

        try {
            JSONObject object = new JSONObject(json);
            // The four fields are set one at a time, so a failure partway leaves the earlier ones
            // already changed in StorageManager while saveConfig is skipped.
            StorageManager.timeoutSeconds = object.getInt("verti_screen_width");
            StorageManager.batchSize = object.getInt("verti_screen_height");
            StorageManager.maxRetries = object.getInt("hori_screen_width");
            StorageManager.retryDelay = object.getInt("hori_screen_height");

            AppUtils.saveConfig();
            return true;
        } catch (Exception e) {
            return false;
        }
    }












    /**
     * Gates the notifications request in showPendingNotifications; nothing in this class sets it.
     */
    public static boolean notificationSyncFlag;














    /**
     * Matches the lowercased Build.MODEL exactly; e.g. "GT-I9300" becomes "gt-i9300" and loads
     * R.string.device_gt_i9300. An empty model or an unlisted name returns false.
     */
    private boolean needsSpecialHandling() {
        if (TextUtils.isEmpty(Build.MODEL)) return false;
        switch (Build.MODEL.toLowerCase()) {
            case "galaxy nexus":
                return loadScreenSizes(R.string.device_galaxy_nexus);
            case "xt910":
                return loadScreenSizes(R.string.device_xt910);
            case "me370t":
                return loadScreenSizes(R.string.device_me370t);
            case "gt-n7000":
                return loadScreenSizes(R.string.device_gt_n7000);
            case "gt-n7100":
                return loadScreenSizes(R.string.device_gt_n7100);
            case "gt-n5100":
                return loadScreenSizes(R.string.device_gt_n5100);
            case "sm-n900":
                return loadScreenSizes(R.string.device_sm_n900);
            case "gt-p5100":
                return loadScreenSizes(R.string.device_gt_p5100);
            case "gt-p5200":
                return loadScreenSizes(R.string.device_gt_p5200);
            case "gt-i9100":
                return loadScreenSizes(R.string.device_gt_i9100);
            case "gt-i9300":
                return loadScreenSizes(R.string.device_gt_i9300);
            case "gt-i9200":
                return loadScreenSizes(R.string.device_gt_i9200);
            case "gt-i9500":
                return loadScreenSizes(R.string.device_gt_i9500);
            case "nexus 5":
                return loadScreenSizes(R.string.device_nexus_5);
            case "x9006":
                return loadScreenSizes(R.string.device_x9006);
            case "a1-380":
                return loadScreenSizes(R.string.device_a1_380);
            case "sm-g900f":
                return loadScreenSizes(R.string.device_sm_g900f);
            default:
                return false;
        }
    }


    // Schedules the next interstitial after 3, then 5, then 7 days.
    private void saveBoostTime(Date currentDate) {
        // The "dayShow" preference walks 0, 3, 5, 7 and then stays at 7, since no branch matches 7
        // and numberDate keeps its default of 7. So the first displays schedule the next after 3,
        // 5 and 7 days, and every later one after 7.
        SharedPreferences pref = getPreferences(0);
        int dayShow = 0;
        dayShow = pref.getInt("dayShow", dayShow);
        int numberDate = 7;
        if (dayShow == 0) {
            dayShow = 3;
            numberDate = 3;
            pref.edit().putInt("dayShow", dayShow).apply();
        } else if (dayShow == 3) {
            dayShow = 5;
            numberDate = 5;
            pref.edit().putInt("dayShow", dayShow).apply();
        } else if (dayShow == 5) {
            dayShow = 7;
            pref.edit().putInt("dayShow", dayShow).apply();
        }
        String boostTime = DateFormatter.formatDatePlusDays(DateFormatter.DATE_TIME_FORMAT, currentDate, numberDate);
        pref.edit().putString("boostTime", boostTime).apply();
        Log.d("boost", "stamp success: " + boostTime + "\nNumber day: " + numberDate);
    }

    /**
     * With no stored time the fixed default parses to a past moment, so the first check shows the
     * ad. The delegate saves the next time only when an interstitial actually displays, using the
     * date captured in this call.
     */
    private void showBoostInterstitial() {
        SharedPreferences pref = getPreferences(0);
        String boostTimeStr = pref.getString("boostTime", "24/10/2014 03:52:04");
        Date boostTimeDate = DateFormatter.parseDate(DateFormatter.DATE_TIME_FORMAT, boostTimeStr);
        Date currentDate = Calendar.getInstance().getTime();
        boolean show = DateFormatter.isBefore(boostTimeDate, currentDate);
        if (show) {
            Log.d("boost", "current date: " + currentDate.toString());
            Chartboost.showInterstitial("Default");
            Chartboost.setDelegate(new ChartboostDelegate() {
                @Override
                public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                    super.didFailToLoadInterstitial(location, error);
                    Log.d("boost", "Fail to show: " + error.toString());
                }

                @Override
                public void didDisplayInterstitial(String location) {
                    super.didDisplayInterstitial(location);
                    Log.d("boost", "Display success");
                    saveBoostTime(currentDate);
                }
            });
        }
    }


    /**
     * Must run before any Facebook login, since onActivityResult forwards each result to
     * callbackManager. Cancel and error re-enable the sign-in dialog's Facebook button; success
     * forwards the result to the dialog, and when there is no dialog the result is dropped.
     */
    private void initFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            @Override
            public void onCancel() {
                if (signInDialog != null) {
                    signInDialog.setFacebookLoginEnabled(true);
                }
            }

            @Override
            public void onError(FacebookException exception) {
                if (signInDialog != null) {
                    signInDialog.setFacebookLoginEnabled(true);
                }
            }

            public void handleLoginResult(LoginResult authToken) {
                if (signInDialog != null) {
                    signInDialog.setFacebookLoginEnabled(true);
                    signInDialog.onFacebookLoginResult(authToken);
                }
            }
        });
    }

    protected boolean checkStoragePermission() {

        // Starts a permission request when storage access is missing; isConfigReady below also
        // loads configuration as a side effect.
        PermissionRequest permissionStorage = new PermissionRequest(this,
                getString(R.string.permission_storage_message), PermissionRequest.STORAGE_PERMISSIONS);
        if (!permissionStorage.checkPermissions()) {
            permissionStorage.request();
            return false;
        }

        if (!isConfigReady()) {
            return false;
        }

        return false;
    }

    /**
     * Schedules the package's launch intent, with FLAG_ACTIVITY_CLEAR_TOP, 100 ms ahead through
     * AlarmManager, then ends the process with System.exit. Each missing piece (context, package
     * manager, launch intent) logs and returns without exiting; FLAG_CANCEL_CURRENT replaces an
     * earlier pending intent with the same request code.
     */
    public static void restartApplication(Context context) {
        PendingIntent mPendingIntent;
        try {
            // check if we were passed valid parameters
            if (context != null) {
                // get context's package manager
                PackageManager mPackageManager = context.getPackageManager();

                if (mPackageManager != null) {
                    // obtain a launch intent for the context's package
                    Intent mStartActivity =
                            mPackageManager.getLaunchIntentForPackage(context
                                    .getPackageName());

                    if (mStartActivity != null) {
                        // add the "clear top" flag to the launch intent
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // create a pending intent
                        mPendingIntent = PendingIntent.getActivity(context, 223344,
                                mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);

                        AlarmManager mAlarmManager = (AlarmManager) context
                                .getSystemService(Context.ALARM_SERVICE);

                        mAlarmManager.set(AlarmManager.RTC,
                                System.currentTimeMillis() + 100, mPendingIntent);

                        // kill the current application process
                        System.exit(0);
                    } else {
                        // context's package name launch intent not found
                        Log.e("MelnevexGCM",
                                "Was not able to restart application, mStartActivity null");
                    }
                } else {
                    // context's package manager not found
                    Log.e("MelnevexGCM",
                            "Was not able to restart application, PM null");
                }
            } else {
                // context not found
                Log.e("MelnevexGCM",
                        "Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            // log an exception message on exception
            Log.e("MelnevexGCM", "Was not able to restart application");
        }
    }

    /**
     * Delivered on the main thread by EventBus; a RestartEvent restarts the whole app.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RestartEvent event) {
        restartApplication(getApplicationContext());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered first here and unregistered first in onDestroy.
        EventBus.getDefault().register(this);

        // Set up before the layout so the callback manager exists for any activity result.
        initFacebook();

        setContentView(R.layout.activity_fragment_tabs);
        // Both static references point at this instance from here on.
        activity = this;
        currentActivity = this;
        LibraryDownloadUtils.setFragmentActivity(activity);


        // Lets update() receive parental-control and badge events.
        AnalyticEvents.getInstance().addObserver(this);

        DeepLinkRouter2.setListener(deepLinkListener);

        if (UserManager.getInstance().getSession().isRegistered() && autoSyncFlag) {
            FollowManager.getInstance().fetchFollowInfo(spiceManager);
        }

        // The Chartboost lifecycle calls in onStart, onResume, onPause, onStop, onDestroy and
        // onBackPressed follow this start.
        Chartboost.startWithAppId(this, StorageManager.chartboostAppId, StorageManager.chartboostAppSignature);
        Chartboost.onCreate(this);

        PrefUtils.init(this);

        MenuStrings.loadLabels(this);


        if (StorageManager.appMode == 0 && checkStoragePermission()) {
            restartApp();
            return;
        }


        // Build mode 0 is the same value setupDebugButton treats as the debug build.
        if (DebugSettings.BuildMode.getBuildMode(this) == 0) {
            Toast.makeText(this, "Disable Crashlytic Version. " + getApplicationContext().getPackageName(), Toast.LENGTH_SHORT).show();
        }

        setupLibraryListener();

        AppResourceUtils.initContext(getApplicationContext());

        // Created before the early return below, so the receivers that onResume registers and
        // onDestroy unregisters are not null.
        headSetReceiver = new HeadSetReceiver();
        callReceiver = new CallReceiver();

        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Activity was brought to front instead of being created: go back to the last viewed screen
            super.onBackPressed();
            return;
        }

        ObServiceContext.getInstance().createInstance(this);
        OrmUserPurchaseLogDbManager.INSTANCE.init(getApplicationContext());
        FollowManager.getInstance().setActivity(this);

        // From here ScreenHolder's screen is tabCallbacks, which the footer, the redeem flow,
        // purchases and the migration reach through ScreenHolder.
        ScreenHolder.getInstance().setScreen(mainScreen);

        if (!StorageManager.newRelicToken.isEmpty()) {
            NewRelic.withApplicationToken(StorageManager.newRelicToken).start(this.getApplication());
        }

        boolean trialMode = StorageManager.trialMode;
        // Tablets keep free rotation; phones are locked to portrait.
        if (isTablet2(this)) {
            AppConfig.tabletLayout = true;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            AppConfig.tabletLayout = false;
        }

        // Order matters: loadFeatureFlags creates the tab switcher and finds the toolbar views,
        // initDrawer creates the drawer menu, and setupTabs needs both. showBackButton needs the
        // back view, and showPendingDialog needs the switcher and the drawer.
        loadFeatureFlags();

        if (autoDownloadEnabled) {
            AutoDownloadHelper.startServiceInstance(activity);
        }

        initDrawer();


        setupTabs();


        showBackButton();

        // Opens the first enabled shop; the library check below may then switch to the library
        // tab.
        showPendingDialog();


        // A pending login request is consumed once: the drawer hides signed-in rows, the sign-in
        // dialog opens and the method returns before deep links and storage setup.
        if (AppConfig.loginRequired) {
            analyticsTracker.hideConditionalItems();
            AppConfig.loginRequired = false;
            showLoginDialog(true);
            return;
        } else {
            // A signed-in user with library items gets the signed-in drawer rows and, with the
            // library feature on, is moved to the library tab.
            if (UserManager.getInstance().getSession().isRegistered()) {

                boolean isEmpty = org.springframework.util.CollectionUtils.isEmpty(OrmUserLibraryDatabaseManager.getInstance(getApplicationContext(), UserManager.getInstance()
                        .getSession().getAccount().getUserId()).getAllUserLibraryInfoItems(false, ApplicationSetting.isEnableParentalControl(getApplicationContext())));
                if (!isEmpty) {
                    analyticsTracker.updateItemVisibility();
                    if (featureFlagQ) {
                        String menuString = getResources().getString(R.string.library_notice_title);
                        String title = getResources().getString(R.string.library_notice_message);
                        handleMenuAction(menuString, title);
                    }
                }
            } else {
                analyticsTracker.hideConditionalItems();
            }
        }

        // The launch intent's link is handled here; later intents come through onNewIntent.
        handleDeepLink(getIntent());

        if (autoDownloadEnabled) {
            AutoDownloadHelper.dispatchServiceAction(activity, AutoDownloadService.ServiceAction.DO_AUTODOWNLOAD_CHECKER);
        }

        // Without storage permission a request starts and setup stops here; otherwise
        // MelnevexConfig sizes are set up.
        if (!hasStoragePermission()) {
            return;
        } else {
            boolean result = MelnevexConfig.getInstance().initSize(this, -1);
            if (!result) {
                return;
            }
        }
    }

    /**
     * Returns true when storage permission is held; otherwise starts the request and returns
     * false, and the answer arrives later in onRequestPermissionsResult.
     */
    protected boolean hasStoragePermission() {
        PermissionRequest permissionStorage = new PermissionRequest(this,
                getString(R.string.permission_storage_message), PermissionRequest.STORAGE_PERMISSIONS);
        if (!permissionStorage.checkPermissions()) {
            permissionStorage.request();
            return false;
        }
        return true;
    }

    /**
     * A null intent, data or scheme gives false; the comparison is exact and case-sensitive.
     */
    private boolean isDeepLinkScheme(String scheme, Intent intent) {
        return intent != null && intent.getData() != null && intent.getData().getScheme() != null && intent.getData().getScheme().equals(scheme);
    }

    /**
     * Routes by host. "navigate" goes to DeepLinkRouter only when both url and hint query
     * parameters exist. "u" links need at least one path segment, and a redeem link (u/r/...)
     * while signed out opens sign-in and is kept for onPlatformSelected. Any other host opens with
     * the type ContentType.parseType gives for its first path segment, or the magazine type when
     * there is none.
     */
    private void handleDeepLink(final Intent intent) {

        if (isDeepLinkScheme(activity.getResources().getString(R.string.deep_link_scheme), intent)) {
            final Uri uri = intent.getData();
            // Every link with the app's scheme is logged by trackPage before routing.
            trackPage(uri.toString());
            String scheme = uri.getScheme();
            String host = uri.getHost();

            List<String> params = uri.getPathSegments();


            if (TextUtils.equals(host, "navigate")) {
                if (uri.getQueryParameter("url") != null && uri.getQueryParameter("hint") != null) {
                    DeepLinkRouter.handleUri(uri.toString(), this);
                }
            } else if (TextUtils.equals(host, "u")) {

                if (params.size() > 0) {
                    // Redeem links need a signed-in user; run the link after login
                    if (uri.toString().contains("://u/r/") && !UserManager.getInstance().getSession().isRegistered()) {
                        showLoginDialog(false);
                        pendingDeepLinkRunnable = new Runnable() {
                            @Override
                            public void run() {
                                DeepLinkRouter2.openLink(uri.toString(), null, 0, activity, spiceManager, 0, false);
                            }
                        };
                    } else {
                        DeepLinkRouter2.openLink(uri.toString(), null, 0, activity, spiceManager, 0, false);
                    }
                }

            } else {
                if (params.size() > 0) {
                    DeepLinkRouter2.openLink(uri.toString(), null, 0, activity, spiceManager, ContentType.parseType(params.get(0)).getIntValue(), false);
                } else {
                    DeepLinkRouter2.openLink(uri.toString(), null, 0, activity, spiceManager, ContentType.MAGAZINE.getIntValue(), false);
                }
            }
        }
    }


    private void showPromotionShareDialog(final String promotionId, final boolean isLogedIn) {


        // A null or empty id does nothing; a non-numeric id makes Integer.parseInt below throw
        // NumberFormatException.
        if (promotionId == null || promotionId.isEmpty()) {
            return;
        }

        if (promotionShareDialog != null) {
            if (promotionShareDialog.isVisible()) {
                DialogUtils.dismissDialog(this, promotionShareDialog.getDialog());
            }
        }

        final MessageDialogHelper dialog = new MessageDialogHelper(this);

        // Signed-out users are sent as user id 0.
        final int currentUserId = UserManager.getInstance().getSession().isRegistered() ? UserManager.getInstance().getSession().getAccount().getToken().getUserId() : 0;


        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest promotionShareRequest = UserManager.getInstance().getRestClient().getAccountService().createPromotionRequest(
                StorageManager.appCode,
                currentUserId,
                UserManager.getInstance().getSession().getAccount().getAccessToken(),
                Integer.parseInt(promotionId));

        // The loading dialog shows before the request and is hidden on success or failure.
        dialog.show(false, getResources().getString(R.string.loading));
        spiceManager.execute(promotionShareRequest, new RequestCallback() {
            @Override
            public void onRequestSuccess(Object result) {
                showShareDialog((ShareInfoResponse) result);
            }

            @Override
            public void onRequestFail(ServiceError error) {

                dialog.hide();
                Log.i("MelnevexGCM", error.toString());
            }


            public void showShareDialog(final ShareInfoResponse shareInfo) {

                dialog.hide();

                // The dialog gets shareListener, so a share from it comes back through onShareInfo
                // and then sharePromotionOnFacebook.
                promotionShareDialog = new PromotionShareDialog(shareInfo.getData(), promotionId, FragmentTabs.this, shareListener, isLogedIn);
                promotionShareDialog.show(getSupportFragmentManager(), "PROMOTIONSHAREBOOKDIALOG__DIALOG_FRAGMENT_TAG");


            }
        });
    }

    private void redeemPromotionCode(String email, final String promotionCode, String msg) {


        final MessageDialogHelper dialog = new MessageDialogHelper(FragmentTabs.this);
        if (email == null) {
            email = "";
        }

        // An empty code shows a toast and sends nothing.
        if (promotionCode == null || promotionCode.isEmpty()) {
            Toast.makeText(this, "Invalid promotionCode", Toast.LENGTH_SHORT).show();
            return;
        }

        // Joins version, email and code with semicolons; e.g. a null email and code "ABC" give
        // "1.0;;ABC".
        String payload = "1.0;" + email + ";" + promotionCode;


        BaseRequest<RedeemInfo> request = AppSession.getInstance().getApiClient().redeemProduct(payload, "", msg);
        request.setCallback(new melnevex.lib.request.RequestCallback<RedeemInfo>() {
            @Override
            public void onStart() {
                dialog.show(false, getResources().getString(R.string.loading));
            }

            @Override
            public void onCancelled() {
                dialog.hide();
            }

            @Override
            public void onResult(final Result<RedeemInfo> result) {
                dialog.hide();
                if (result.isSuccess()) {
                    final RedeemInfo resultType = result.getData();
                    if (resultType.isSuccess()) {
                        // A redeemed code reloads the library through setRefreshing(false, true),
                        // which also moves a signed-in user to the library tab; the dialog's
                        // positive button goes to the library notice.
                        ScreenHolder.getInstance().getScreen().setRefreshing(false, true);
                        final Resources resources = activity.getResources();
                        DialogHelper.showAlertDialog(activity, true, resources.getString(R.string.redeem_success_title), resultType.getMessage(),
                                resources.getString(R.string.dialog_positive),
                                resources.getString(R.string.dialog_negative),
                                true, true,
                                new DialogHelper.PositiveClickListener() {
                                    @Override
                                    public void clickPositive() {
                                        ScreenHolder.getInstance().getScreen().showAlert(resources.getString(R.string.library_notice_title), resources.getString(R.string.library_notice_message));
                                    }
                                }, null);
                        // Records in AppConfig that a redeem completed.
                        AppConfig.redeemCompleted = true;
                    } else {
                        Toast.makeText(FragmentTabs.this, resultType.getMessage(), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(FragmentTabs.this, result.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The "Sending..." toast shows right after the request starts, while the request's onStart
        // shows the loading dialog.
        request.execute2(this);
        Toast.makeText(FragmentTabs.this, "Sending...", Toast.LENGTH_SHORT).show();
    }


    /**
     * Expects promotionShareDialog to be set, which holds when this is reached through a
     * PromotionShareDialog's listener.
     */
    private void sharePromotionOnFacebook(final ShareInfo shareInfo, final String promotionCode) {
        DialogUtils.dismissDialog(this, promotionShareDialog.getDialog());

        PromotionFacebookShareInfo shareInfoUI = new PromotionFacebookShareInfo(shareInfo);

        ShareHelper helper = new ShareHelper(this, 999);
        helper.share(shareInfoUI.getName(), shareInfoUI.getDescription(), shareInfoUI.getPictureURL(), Uri.parse(shareInfoUI.getShareLink()),
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        handleShareResult(result);
                    }

                    @Override
                    public void onCancel() {
                        //Do nothing
                    }


                    @Override
                    public void onError(FacebookException error) {
                        Toast.makeText(FragmentTabs.this, getResources().getString(R.string.share_failed), Toast.LENGTH_LONG).show();
                    }

                    public void handleShareResult(Sharer.Result result) {


                        // Only a completed share redeems the code; cancel does nothing and an
                        // error shows a toast.
                        redeemPromotionCode("", promotionCode, "Redeem");


                    }
                });

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for restartApp, which copies a deep-link intent when
        // restarting.
        setIntent(intent);
        handleDeepLink(intent);
    }

    /**
     * Skips the update when the app id or client key is set but empty; a null value does not stop
     * it.
     */
    private void syncParseInstallation() {
        if ((StorageManager.parseAppId != null && StorageManager.parseAppId.isEmpty()) || (StorageManager.parseClientKey != null && StorageManager.parseClientKey.isEmpty())) {
            return;
        }

        String deviceId = StorageManager.deviceId;
        ParseInstallation.getCurrentInstallation().put("deviceId", deviceId);
        ParseInstallation.getCurrentInstallation().put("appCode", StorageManager.appCode);
        // Signed-out devices are stored with user id "0".
        if (UserManager.getInstance().getSession().isRegistered()) {
            ParseInstallation.getCurrentInstallation().put("userId", String.valueOf(UserManager.getInstance().getSession().getAccount().getUserId()));
            Log.d("gcm", "user id : " + String.valueOf(UserManager.getInstance().getSession().getAccount().getUserId()));
        } else {
            Log.d("gcm", "signout ueser");
            ParseInstallation.getCurrentInstallation().put("userId", "0");
        }

        Log.d("gcm", "device id : " + deviceId);
        // The save runs in the background and its result is only logged.
        ParseInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException error) {
                if (error == null) {
                    Log.d("gcm", "save parse complete");

                } else {
                    Log.d("gcm", "save parse fail ");
                }
            }
        });

    }

    /**
     * With autoLoginFlag, the newest stored app message id (index 0) is the baseline the server
     * counts newer messages from; user messages follow the same rule but only when signed in.
     * Message lists are also requested so a message dialog can open.
     */
    private void showPendingNotifications() {

        if (autoLoginFlag) {
            List<MessageInfo> offlineMessages = loadOfflineMessages(true);
            if (offlineMessages.size() > 0) {
                requestAppMessageCount(offlineMessages.get(0).getId());
            }


            requestMessageFromServiceSetup();

            if (UserManager.getInstance().getSession().isRegistered()) {
                List<MessageInfo> offlineUserMessages = loadOfflineMessages(false);
                if (offlineUserMessages.size() > 0) {
                    requestUserMessageCount(offlineUserMessages.get(0).getId());
                }
            }
        }


        // Notifications are requested with cursor "n", action "0" and limit 25, and only for
        // signed-in users.
        if (notificationSyncFlag) {
            if (UserManager.getInstance().getSession().isRegistered()) {
                requestGetNotificationInfo(pendingTypeKey, pendingId, 25);
            }
        }

    }



	public static String lastTag;




	/**
	 * Set when the user-message count answers; see updateMessageBadge.
	 */
	private boolean userMessagePending = false;


	private ImageButton downloadQueueButton;
	private ImageButton parentalControlButton;







	/**
	 * Both stored lists are read first because the newest id of each becomes its request baseline.
	 */
	private void requestMessageFromServiceSetup() {
		List<MessageInfo> mListAllOffline = loadOfflineMessages(true);
		List<MessageInfo> userListAllOffline = loadOfflineMessages(false);

		if (mListAllOffline.size() > 0) {
			String app_msg_id = "" + mListAllOffline.get(0).getId();
			// Asks for one newer app message ("n", limit 1); any result opens the message dialog
			// through handleMessageResponse.
			com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMessageInfo(
					StorageManager.folderName, app_msg_id, "n", 1, true);
			spiceManager.execute(request, new RequestListener<GetMessageCore>() {
				@Override
				public void onRequestFailure(SpiceException spiceException) {
				}

				@Override
				public void onRequestSuccess(GetMessageCore result) {
					handleMessageResponse(result);
				}
			});
		}

		if (UserManager.getInstance().getSession().isRegistered()) {
			// The user request is skipped once a message dialog has shown or when nothing is
			// stored, and it returns early while AppConfig.featureFlagC is false.
			if (!messageDialogShown && userListAllOffline.size() > 0) {

				String user_msg_id = "" + userListAllOffline.get(0).getId();
				if (!AppConfig.featureFlagC) {
					return;
				}
				String melnevexId = UserManager.getInstance().getSession().getAccount().getProfile().getMelnevexId();

				com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestUserMessageInfo(
						StorageManager.folderName, melnevexId, user_msg_id, "n", 1, true);
				spiceManager.execute(request, new RequestListener<GetMessageCore>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
					}

					@Override
					public void onRequestSuccess(GetMessageCore result) {
						handleMessageResponse(result);
					}
				});
			}
		}
	}

	/**
	 * A non-empty list opens the message dialog, but only while messageDialogShown is false.
	 */
	private void handleMessageResponse(GetMessageCore m) {
		if (m.getData().getList().size() > 0) {
			if (!messageDialogShown) {
				MessageDialog md = new MessageDialog(true, tabCallbacks, spiceManager, this);
				md.show(getSupportFragmentManager(), "");
				messageDialogShown = true;
			}

		}
	}

	/**
	 * The cursor, action and limit are passed through unchanged, and the profile user id is sent
	 * alongside the melnevex id.
	 */
	private void requestGetNotificationInfo(String cursor, String action, int limit) {
		// Returns early while AppConfig.featureFlagC is false, which the token callbacks manage.
		if (!AppConfig.featureFlagC) {
			return;
		}
		String melnevexId = UserManager.getInstance().getSession().getAccount().getProfile().getMelnevexId();

		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetUserNotificationInfo(
				StorageManager.folderName, melnevexId, cursor, action, limit,
				UserManager.getInstance().getSession().getAccount().getProfile().getUserId());
		spiceManager.execute(request, new RequestListener<GetNotificationsCore>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				// On failure the unread count comes from the stored list, so the drawer still
				// shows a number offline.
				List<NotificationsInfo> mListAllOffline = loadOfflineNotifications();
				int count = countUnreadNotifications(mListAllOffline);
				analyticsTracker.setPointsText(String.valueOf(count));
				analyticsTracker.refreshMenuAdapter();

			}

			@Override
			public void onRequestSuccess(GetNotificationsCore m) {

				// Null data only shows a toast; the stored list and count stay as they were.
				if (m.getData() == null) {
					Toast.makeText(FragmentTabs.this, "data is null", Toast.LENGTH_SHORT).show();
				} else {
					List<NotificationsInfo> list = m.getData().getList();
					ListNotificationInfo newData = m.getData();

					SharedPreferences preferences = DateFormatter.getPreferences(FragmentTabs.this,
							UserManager.getInstance().getSession().getAccount().getProfile().getUserId());

					// Keep the read state of notifications already stored offline
					List<NotificationsInfo> mListAllOffline = loadOfflineNotifications();
					// e.g. stored id 7 read and server id 7 unread keeps it read. Server items
					// with no stored match keep the server's state.
					if (mListAllOffline.size() > 0) {
						for (NotificationsInfo online : list) {
							for (int i = 0; i < mListAllOffline.size(); i++) {
								if (mListAllOffline.get(i).getId() == online.getId()) {
									online.setRead(mListAllOffline.get(i).isRead());
								}
							}
						}
					}
					newData.setList(list);
					Gson gson = new Gson();
					String json = gson.toJson(list);

					Log.d("database", "save notification home");
					// The merged list replaces the stored one under the user's own preferences, so
					// the next merge starts from it.
					preferences.edit().putString("key_offline_notification", json).apply();

					int count = countUnreadNotifications(list);
					analyticsTracker.setPointsText(String.valueOf(count));
					analyticsTracker.refreshMenuAdapter();
					notificationInfo = newData;
				}
			}
		});

	}

	/**
	 * A null list counts 0; e.g. [read, unread, unread] gives 2.
	 */
	private int countUnreadNotifications(List<NotificationsInfo> list) {
		int count = 0;
		if (list != null) {
			for (NotificationsInfo item : list) {
				if (!item.isRead()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Reads the user's stored notifications; missing or unparsable JSON gives an empty list.
	 */
	private List<NotificationsInfo> loadOfflineNotifications() {
		SharedPreferences preferences = DateFormatter.getPreferences(FragmentTabs.this,
				UserManager.getInstance().getSession().getAccount().getProfile().getUserId());
		String json = preferences.getString("key_offline_notification", "");
		List<NotificationsInfo> mListAll = new ArrayList<NotificationsInfo>();
		if (!json.isEmpty()) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<NotificationsInfo>>() {
			}.getType();
			List<NotificationsInfo> tmp;
			try {
				tmp = gson.fromJson(json, type);
				mListAll = tmp;
			} catch (Exception e) {
			}
			Log.d("database", "get data from SharedPreferences in home");
		}
		return mListAll;
	}

	/**
	 * App messages come from app-wide preferences under key_app_message, user messages from the
	 * user's preferences under key_user_message; both replace the shared preferences field, and
	 * unparsable JSON gives an empty list.
	 */
	private List<MessageInfo> loadOfflineMessages(boolean isApp) {
		List<MessageInfo> mList = new ArrayList<MessageInfo>();
		preferences = DateFormatter.getAppPreferences(this);
		String key = "key_app_message";
		if (!isApp) {
			preferences = DateFormatter.getPreferences(this,
					UserManager.getInstance().getSession().getAccount().getProfile().getUserId());
			key = "key_user_message";
		}
		String json = preferences.getString(key, "");
		if (!json.isEmpty()) {
			Gson gson = new Gson();

			Type type = new TypeToken<List<MessageInfo>>() {
			}.getType();
			List<MessageInfo> tmp;
			try {
				tmp = gson.fromJson(json, type);
				mList = tmp;
			} catch (Exception e) {
			}
			Log.d("database", "get message from SharedPreferences");
		}
		return mList;
	}

	/**
	 * The server counts messages newer than msgId; failures leave the badge unchanged.
	 */
	private void requestAppMessageCount(int msgId) {

		System.out.println("adsad");
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestCountNewMessage(
				StorageManager.folderName, "" + msgId);
		spiceManager.execute(request, new RequestListener<GetCountNewMessageCore>() {

			@Override
			public void onRequestFailure(SpiceException spiceException) {
			}

			@Override
			public void onRequestSuccess(GetCountNewMessageCore result) {

				ResourceLoader.log("message", "service1");
				// Marks the app count as answered before the badge update, so updateMessageBadge
				// accepts it for a signed-out user.
				appMessagePending = true;
				appMessageCount = 0;
				appMessageCount = result.getData().getValue();
				// When logged in the badge total is: new app count + new user count + unread stored app
				// + unread stored user. For example 2 + 1 + 3 + 0 = 6.
				int pending = UserManager.getInstance().getSession().isRegistered() ? appMessageCount + userMessageCount + countAppMessages()
						+ countUserMessages() : appMessageCount + userMessageCount + countAppMessages();
				updateMessageBadge(pending);
				analyticsTracker.refreshMenuAdapter();

			}
		});

	}

	/**
	 * Returns early while AppConfig.featureFlagC is false.
	 */
	private void requestUserMessageCount(int userMsgId) {

		if (!AppConfig.featureFlagC) {
			return;
		}
		String melnevexId = UserManager.getInstance().getSession().getAccount().getProfile().getMelnevexId();
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestUserCountNewMessage(
				StorageManager.folderName, melnevexId, "" + userMsgId,
				UserManager.getInstance().getSession().getAccount().getProfile().getUserId());
		spiceManager.execute(request, new RequestListener<GetCountNewMessageCore>() {

			@Override
			public void onRequestFailure(SpiceException spiceException) {

			}

			@Override
			public void onRequestSuccess(GetCountNewMessageCore result) {
				ResourceLoader.log("message", "service2");
				// Marks the user count as answered; for a signed-in user this is the answer that
				// lets the badge update.
				userMessagePending = true;
				userMessageCount = 0;
				userMessageCount = result.getData().getValue();
				// Sums all four parts; e.g. 1 unread stored user, 2 new user, 3 new app and 0
				// unread stored app gives 6.
				int totalPending = countUserMessages() + userMessageCount + appMessageCount + countAppMessages();
				ResourceLoader.log("message", appMessageCount + "+" + userMessageCount);
				updateMessageBadge(totalPending);
				analyticsTracker.refreshMenuAdapter();

			}
		});

	}

	// The badge is set only once the count request matching the login state has answered
	private void updateMessageBadge(int pending) {

		// e.g. signed in, the app count answers first: userMessagePending is false so nothing is
		// written; when the user count answers the total is written and both flags reset. Signed
		// out, the app count answer writes it directly.
		if (UserManager.getInstance().getSession().isRegistered()) {
			if (userMessagePending) {
				analyticsTracker.setTicketText("" + pending);
				userMessagePending = false;
				appMessagePending = false;
			}
		} else {
			if (appMessagePending) {
				analyticsTracker.setTicketText("" + pending);

				userMessagePending = false;
				appMessagePending = false;
			}
		}
	}

	/**
	 * Reads the user's stored messages and counts unread ones among the first 25; e.g. 30 stored,
	 * all unread, gives 25.
	 */
	private int countUserMessages() {
		List<MessageInfo> mList = new ArrayList<MessageInfo>();
		preferences = DateFormatter.getAppPreferences(this);

		preferences = DateFormatter.getPreferences(this,
				UserManager.getInstance().getSession().getAccount().getProfile().getUserId());

		String json = preferences.getString("key_user_message", "");
		if (!json.isEmpty()) {
			Gson gson = new Gson();

			Type type = new TypeToken<List<MessageInfo>>() {
			}.getType();
			List<MessageInfo> tmp;

			tmp = gson.fromJson(json, type);
			mList = tmp;

			Log.d("database", "get user message from SharedPreferences in home");
		}
		int pending = 0;
		if (mList.size() > 0) {
			int j = 0;
			// Only the first 25 messages are counted
			for (MessageInfo msg : mList) {
				if (j >= 25) {
					break;
				}
				if (!msg.isRead()) {
					pending++;
				}
				j++;

			}
		}
		return pending;
	}

	/**
	 * Same counting as countUserMessages over the app-wide list, with unparsable JSON counting 0.
	 */
	private int countAppMessages() {
		String json = DateFormatter.getAppPreferences(this).getString("key_app_message", "");
		List<MessageInfo> mList = new ArrayList<MessageInfo>();
		if (!json.isEmpty()) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<MessageInfo>>() {
			}.getType();
			List<MessageInfo> tmp;
			try {
				tmp = gson.fromJson(json, type);
				mList = tmp;
			} catch (Exception e) {
			}
			Log.d("database", "get app message from SharedPreferences in home");
		}
		int pending = 0;
		if (mList.size() > 0) {

			int j = 0;
			for (MessageInfo msg : mList) {
				if (j >= 25) {
					break;
				}
				if (!msg.isRead()) {
					pending++;
				}
				j++;

			}

		}
		return pending;
	}

	private void resetRefreshFlags() {
		SharedPreferences.Editor editor = DateFormatter.getAppPreferences(getApplicationContext()).edit();
		editor.putBoolean("key_categories_follow_refresh", false);
		editor.putBoolean("key_follow_refresh", false);
		editor.apply();
	}

	/**
	 * Reads every flag from boolean resources, then sets up the toolbar views, tab switcher and
	 * footer; onCreate calls it once, before initDrawer.
	 */
	private void loadFeatureFlags() {

		featureFlagG = getResources().getBoolean(R.bool.feature_flag_g);
		featureFlagH = getResources().getBoolean(R.bool.feature_flag_h);
		featureFlagI = getResources().getBoolean(R.bool.feature_flag_i);
		featureFlagJ = getResources().getBoolean(R.bool.feature_flag_j);
		featureFlagK = getResources().getBoolean(R.bool.feature_flag_k);
		featureFlagL = getResources().getBoolean(R.bool.feature_flag_l);
		featureFlagM = getResources().getBoolean(R.bool.feature_flag_m);
		featureFlagN = getResources().getBoolean(R.bool.feature_flag_n);
		featureFlagO = getResources().getBoolean(R.bool.feature_flag_o);
		featureFlagP = getResources().getBoolean(R.bool.feature_flag_p);
		featureFlagQ = getResources().getBoolean(R.bool.feature_flag_q);
		featureFlagR = getResources().getBoolean(R.bool.feature_flag_r);
		featureFlagS = getResources().getBoolean(R.bool.feature_flag_s);
		featureFlagU = getResources().getBoolean(R.bool.feature_flag_u);
		featureFlagT = getResources().getBoolean(R.bool.feature_flag_t);
		featureFlagV = getResources().getBoolean(R.bool.feature_flag_v);

		featureFlagCapB = getResources().getBoolean(R.bool.feature_flag_cap_b);
		featureFlagCapA = getResources().getBoolean(R.bool.feature_flag_cap_a);

		featureFlagY = getResources().getBoolean(R.bool.feature_flag_y);
		featureFlagZ = getResources().getBoolean(R.bool.feature_flag_z);

		featureFlagCapC = getResources().getBoolean(R.bool.feature_flag_cap_c);
		featureFlagCapI = getResources().getBoolean(R.bool.feature_flag_cap_i);
		featureFlagCapJ = getResources().getBoolean(R.bool.feature_flag_cap_j);
		featureFlagCapD = getResources().getBoolean(R.bool.feature_flag_cap_d);
		autoLoginFlag = getResources().getBoolean(R.bool.auto_login);
		autoSyncFlag = getResources().getBoolean(R.bool.auto_sync);

		featureFlagCapE = getResources().getBoolean(R.bool.feature_flag_cap_e);
		featureFlagCapF = getResources().getBoolean(R.bool.feature_flag_cap_f);
		featureFlagCapG = getResources().getBoolean(R.bool.feature_flag_cap_g);
		featureFlagCapM = getResources().getBoolean(R.bool.feature_flag_cap_m);
		featureFlagCapH = getResources().getBoolean(R.bool.feature_flag_cap_h);
		featureFlagCapK = getResources().getBoolean(R.bool.feature_flag_cap_k);
		featureFlagCapL = getResources().getBoolean(R.bool.feature_flag_cap_l);
		newReleaseEnabled = getResources().getBoolean(R.bool.new_release_enabled);
		skillLaneEnabled = getResources().getBoolean(R.bool.skill_lane_enabled);
		screenPanelEnabled = getResources().getBoolean(R.bool.screen_panel_enabled);


		// MagazineManager gets its context here; resumeDownloadQueue and downloadQueueItems
		// restart the app when that context is missing.
		MagazineManager.getInstance().init(activity, handler);

		// The switcher gets tabCallbacks so tabs can call back into the activity.
		currentTabFragment = new TabSwitcher(this, R.id.fragmentContainer, tabCallbacks);
		backButtonView = (ImageView) findViewById(R.id.toolbar_back);
		headerImageView = (ImageView) findViewById(R.id.toolbar_title);
		titleText = (TextView) findViewById(R.id.toolbar_title_text);
		subtitleText = (TextView) findViewById(R.id.toolbar_subtitle_text);
		avatarImage = (ImageView) findViewById(R.id.toolbar_avatar);
		// the title helpers below read the same toolbar views under their own names
		backButton = backButtonView;
		logoImage = headerImageView;
		titleView = titleText;
		subtitleView = subtitleText;

		badgeLayout = (RelativeLayout) findViewById(R.id.badgeLayout);
		downloadQueueButton = (ImageButton) findViewById(R.id.downloadQueueButton);
		badgeText = (TextView) findViewById(R.id.badgeText);
		parentalControlButton = (ImageButton) findViewById(R.id.parentalControlButton);
		contentContainer = (ViewGroup) findViewById(R.id.layout_content);

		// With featureFlagCapL the bottom sheet footer is set up with footerListener; otherwise
		// its container is hidden.
		if (featureFlagCapL) {
			setNavigationVisible(true);
			getSharedInstance().init(this, (BottomSheetLayout) findViewById(R.id.bottom_sheet_layout), contentContainer,
					this.footerListener);
		} else {
			if (contentContainer != null) {
				contentContainer.setVisibility(View.GONE);
			}
		}

		// The avatar shows only when AppConfig.featureFlagA is on.
		if (AppConfig.featureFlagA) {
			avatarImage.setVisibility(View.VISIBLE);
		}

		// All four toolbar views share clickListener, which tells them apart by view id.
		headerImageView.setOnClickListener(this.clickListener);
		titleText.setOnClickListener(this.clickListener);
		backButtonView.setOnClickListener(this.clickListener);
		findViewById(R.id.kz).setOnClickListener(this.clickListener);

		setupDebugButton();
		setupToolbarButtons();

	}

	/**
	 * Set only by handleMessageResponse and not cleared anywhere in this class, so at most one
	 * message dialog opens per activity instance.
	 */
	private boolean messageDialogShown;

	/**
	 * Build mode 0 is treated as debug and 1 as tester; any other mode hides the label. A tap
	 * opens SettingsActivity and shows a snackbar naming the build.
	 */
	private void setupDebugButton() {
		final boolean isDebug = DebugSettings.BuildMode.getBuildMode(this) == 0;

		TextView debugTextView = (TextView) findViewById(R.id.debugTextView);
		if (!isDebug && DebugSettings.BuildMode.getBuildMode(this) != 1) {
			debugTextView.setVisibility(View.GONE);
		} else {
			debugTextView.setVisibility(View.VISIBLE);
			debugTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FragmentTabs.this, SettingsActivity.class);
					startActivity(intent);
					Snackbar snack;
					if (isDebug) {
						snack = Snackbar.make(findViewById(android.R.id.content),
								"This is DEBUG build (non-crashlytics)", Snackbar.LENGTH_LONG);
					} else {
						snack = Snackbar.make(findViewById(android.R.id.content),
								"This is Tester build (with-crashlytics)", Snackbar.LENGTH_LONG);
					}
					snack.show();
				}
			});
		}
	}

	/** The toolbar lock's parental control screen (a shown fragment must be a public static class). */
	public static class ParentalControlLock extends ParentalControlDialog {
		/**
		 * Opens with the tablet flag from resources and true as its third argument.
		 */
		public ParentalControlLock(Context context) {
			super(context, FragmentTabs.isTablet2(context), true);
		}

		@Override
		public void update(Observable observable, Object data) {

		}

		@Override
		protected void restoreCore() {

		}

		/**
		 * Only a failed verification closes the lock here.
		 */
		@Override
		public void onPasswordResult(boolean isVerified) {
			if (!isVerified) {
				dismiss();
			}
		}
	}

	/**
	 * On tablets the subtitle is centered in the toolbar; on phones it sits right of the header
	 * image.
	 */
	private void setupToolbarButtons() {
		if (FragmentTabs.isTablet2(activity)) {
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) FragmentTabs.subtitleText.getLayoutParams();
			p.addRule(RelativeLayout.CENTER_IN_PARENT);
			FragmentTabs.subtitleText.setLayoutParams(p);
		} else {
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) FragmentTabs.subtitleText.getLayoutParams();
			p.addRule(RelativeLayout.RIGHT_OF, R.id.toolbar_title);
			FragmentTabs.subtitleText.setLayoutParams(p);
		}
		// The badge counts both lists; e.g. 2 pending plus 3 in getAllItems shows 5.
		int size = DownloadQueue.getInstance().getPendingItems().size();
		size += DownloadQueue.getInstance().getAllItems().size();
		showBadgeCount(size);

		final DownloadQueue.QueueChangeListener downloadBadgeListener = new DownloadQueue.QueueChangeListener() {

			@Override
			public void onQueueChanged() {
				int size = DownloadQueue.getInstance().getPendingItems().size();
				size += DownloadQueue.getInstance().getAllItems().size();
				showBadgeCount(size);
			}
		};

		// The listener recomputes the same sum on each queue change.
		DownloadQueue.getInstance().addQueueListener(downloadBadgeListener);

		updateParentalControlVisibility(activity);
		// The lock button shows only while parental control is on, and update() refreshes it when
		// that setting changes.
		parentalControlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ParentalControlDialog passwordDialog = new ParentalControlLock(activity);

				passwordDialog.setOverlayColor(getResources().getColor(R.color.overlay_background));
				passwordDialog.show(getSupportFragmentManager(), "");
			}
		});
		downloadQueueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DownloadQueueFragment fragment = new DownloadQueueFragment(AppConfig.featureFlagA, true);
				fragment.setBackgroundColor(getResources().getColor(R.color.overlay_background));
				fragment.show(getSupportFragmentManager(), "");
			}
		});
	}

	/**
	 * Posts to the UI thread so queue listeners and observers on any thread can call it; a count
	 * of 0 or less hides the badge.
	 */
	public void showBadgeCount(final int count) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (count > 0) {
					badgeLayout.setVisibility(View.VISIBLE);
					badgeText.setText("" + count);
				} else {
					badgeLayout.setVisibility(View.GONE);
				}

			}
		});

	}










    /**
     * Reads the setting when the runnable runs, not when it is posted.
     */
    private void updateParentalControlVisibility(final Context context) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (ApplicationSetting.isEnableParentalControl(context)) {
                    parentalControlButton.setVisibility(View.VISIBLE);
                } else {
                    parentalControlButton.setVisibility(View.GONE);
                }

            }
        });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }




    /**
     * Does nothing when the footer feature is off or the footer view has not been created.
     */
    public static void setNavigationVisible(boolean visible) {
        if (FragmentTabs.getSharedInstance().getFooterView() != null && FragmentTabs.featureFlagCapL) {
            if (visible) {
                FragmentTabs.getSharedInstance().getFooterView().setVisibility(View.VISIBLE);
            } else {
                FragmentTabs.getSharedInstance().getFooterView().setVisibility(View.GONE);
            }
        }
    }
    /**
     * Drawer rows first follow the login state; each flag then adds its tab and shows or hides its
     * drawer row. Tabs are added in this fixed order.
     */
    private void setupTabs() {

        if (UserManager.getInstance().getSession().isRegistered()) {
            analyticsTracker.updateItemVisibility();
        } else {
            analyticsTracker.hideConditionalItems();
        }


        if (featureFlagQ) {
            currentTabFragment.addTab(getResources().getString(R.string.tabLibrary), LibraryShelfFragment.class, null);
            currentTabFragment.addTab(getResources().getString(R.string.tabMyShelf), MyShelfTab.class, null);
        }


        if (featureFlagN) {
            setMenuItemVisible(99023, true);
            currentTabFragment.addTab(getResources().getString(R.string.tabBookShop2), BookShopFragment2.class, null);
        } else {
            setMenuItemVisible(99023, false);

        }


        if (featureFlagG) {
            setMenuItemVisible(99024, true);

            // A style value of 0 picks the dedicated shop fragment; any other value uses the
            // generic ShopStandFragment. The same rule applies to the other style integers below.
            if (getResources().getInteger(R.integer.bookShopStyle) == 0) {
                currentTabFragment.addTab(getResources().getString(R.string.tabBookShop), BookShopFragment.class, null);
            } else {
                currentTabFragment.addTab(getResources().getString(R.string.tabBookShop), ShopStandFragment.class, null);
            }
        } else {
            setMenuItemVisible(99024, false);

        }


        if (featureFlagH) {
            setMenuItemVisible(99025, true);

            if (getResources().getInteger(R.integer.featuredShopStyle) == 0) {
                currentTabFragment.addTab(getResources().getString(R.string.tabFeatured2), FeaturedTabsFragment2.class, null);
            } else {
                currentTabFragment.addTab(getResources().getString(R.string.tabFeatured2), ShopStandFragment.class, null);
            }

        } else {
            setMenuItemVisible(99025, false);
        }


        if (featureFlagI) {
            setMenuItemVisible(99026, true);

            if (getResources().getInteger(R.integer.newspaperShopStyle) == 0) {
                currentTabFragment.addTab(getResources().getString(R.string.tabNewspaperShop), NewspaperShopFragment.class, null);
            } else {
                currentTabFragment.addTab(getResources().getString(R.string.tabNewspaperShop), ShopStandFragment.class, null);
            }

        } else {
            setMenuItemVisible(99026, false);
        }


        if (featureFlagJ) {
            setMenuItemVisible(99027, true);

            if (getResources().getInteger(R.integer.audioShopStyle) == 0) {
                currentTabFragment.addTab(getResources().getString(R.string.tabAudioShop), AudioShopFragment.class, null);
            } else {
                currentTabFragment.addTab(getResources().getString(R.string.tabAudioShop), ShopStandFragment.class, null);
            }

        } else {
            setMenuItemVisible(99027, false);

        }


        if (featureFlagK) {
            setMenuItemVisible(99047, true);

            if (getResources().getInteger(R.integer.featuredTabsStyle) == 0) {
                currentTabFragment.addTab(getResources().getString(R.string.tabFeatured), FeaturedTabsFragment.class, null);
            } else {
                currentTabFragment.addTab(getResources().getString(R.string.tabFeatured), ShopStandFragment.class, null);
            }

        }


        if (featureFlagL) {
            setMenuItemVisible(99048, true);

            if (getResources().getInteger(R.integer.novelShopStyle) == 0) {
                currentTabFragment.addTab(getResources().getString(R.string.tabNovelShop), NovelShopFragment.class, null);
            } else {
                currentTabFragment.addTab(getResources().getString(R.string.tabNovelShop), ShopStandFragment.class, null);
            }

        }


        if (featureFlagM) {
            setMenuItemVisible(99049, true);

            if (getResources().getInteger(R.integer.novelShopStyle) == 0) {
                currentTabFragment.addTab(getResources().getString(R.string.tabShopTabs), ShopTabsFragment.class, null);
            } else {
                currentTabFragment.addTab(getResources().getString(R.string.tabShopTabs), ShopStandFragment.class, null);
            }

        }
        if (featureFlagS) {
            setMenuItemVisible(99022, true);
            currentTabFragment.addTab(getResources().getString(R.string.tabPromotion), PromotionFragment.class, null);
        } else {
            setMenuItemVisible(99022, false);
        }


        if (featureFlagT) {
            setMenuItemVisible(99028, true);
            currentTabFragment.addTab(getResources().getString(R.string.tabBookTabs), BookTabsFragment.class, null);
        } else {
            setMenuItemVisible(99028, false);

        }


        if (featureFlagU) {
            setMenuItemVisible(99029, true);
            currentTabFragment.addTab(getResources().getString(R.string.tabFollowing), FollowingTabsFragment.class, null);
        } else {
            setMenuItemVisible(99029, false);

        }

        if (featureFlagO) {
            setMenuItemVisible(99039, true);
            currentTabFragment.addTab(getResources().getString(R.string.tabShopCategory), ShopCategoryFragment.class, null);
        } else {
            setMenuItemVisible(99039, false);
        }

        if (featureFlagP) {
            setMenuItemVisible(99038, true);
            currentTabFragment.addTab(getResources().getString(R.string.tabBrowse), BrowseFragment.class, null);
        } else {
            setMenuItemVisible(99038, false);
        }

        // From here the flags only toggle drawer rows; no tab is added.
        if (featureFlagV) {
            setMenuItemVisible(99006, true);
        } else {
            setMenuItemVisible(99006, false);
        }
        if (featureFlagCapA) {
            setMenuItemVisible(99042, true);
        } else {
            setMenuItemVisible(99042, false);
        }

        if (featureFlagCapC) {
            setMenuItemVisible(99033, true);
        } else {
            setMenuItemVisible(99033, false);
        }

        if (featureFlagCapB) {
            setMenuItemVisible(99013, true);
        } else {
            setMenuItemVisible(99013, false);
        }
        if (featureFlagCapE) {
            setMenuItemVisible(99035, true);
        } else {
            setMenuItemVisible(99035, false);
        }

        if (featureFlagCapF) {
            setMenuItemVisible(99036, true);
        } else {
            setMenuItemVisible(99036, false);
        }

        if (featureFlagCapH) {
            setMenuItemVisible(99021, true);
        } else {
            setMenuItemVisible(99021, false);
        }



        // The media tab is added on every run, after all flag-controlled tabs.
        currentTabFragment.addTab(getResources().getString(R.string.tabMedia), MediaTabsFragment.class, null);



    }

    /**
     * Drawer rows are addressed by numeric menu id.
     */
    private void setMenuItemVisible(int menuId, boolean visible) {
        analyticsTracker.setItemEnabled(menuId, visible);
    }


    // State is only saved on API levels below 11.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (Build.VERSION.SDK_INT < 11) {
            super.onSaveInstanceState(outState);
        }
    }

    /**
     * Both helpers read per-configuration boolean resources, so resource qualifiers decide the
     * answer.
     */
    public static boolean isTablet2(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isSmallScreen(Context context) {
        return context.getResources().getBoolean(R.bool.isSmallScreen);
    }


    /**
     * Storage is cleared at once; the rest goes through runOnUiThread, which runs immediately when
     * called on the UI thread as logout is, so the guest session is in place before logout
     * continues.
     */
    private void clearUserSession() {
        AppSession.getInstance().getStorage().clearStorage();

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String domainName = "d";
                AppSession.getInstance().openStorage(domainName, false);
                AppSession.getInstance().getApiClient().setState(AccountApiClient.AccountState.Empty);
                StorageManager.setUseExternal(false);

                // Removes the saved user and both token files so the next start has no account to
                // restore.
                File userFile = new File(StorageManager.getPrimaryAppDir(), "user.txt");
                userFile.delete();
                File tokenFile = new File(StorageManager.getPrimaryAppDir(), "token.txt");
                tokenFile.delete();
                File tokenFile2 = new File(getFilesDir(), "token.ob");
                tokenFile2.delete();


                UserManager.getInstance().setUser(new UserSession("Guest"), new AuthToken(), false);
            }
        });
    }

    /**
     * Opens the first enabled shop in the order G, H, I, J; with none of them on nothing changes.
     */
    private void showPendingDialog() {
        if (featureFlagG) {
            handleMenuAction(getResources().getString(R.string.tabBookShop), getResources().getString(R.string.sectionShop));
        } else if (featureFlagH) {
            handleMenuAction(getResources().getString(R.string.tabFeatured2), getResources().getString(R.string.sectionShop));
        } else if (featureFlagI) {
            handleMenuAction(getResources().getString(R.string.tabNewspaperShop), getResources().getString(R.string.sectionShop));
        } else if (featureFlagJ) {
            handleMenuAction(getResources().getString(R.string.tabAudioShop), getResources().getString(R.string.sectionShop));
        }
    }

    /**
     * Steps in order: Chartboost, the drawer, fragment-level back handling, title restore, then
     * the back stack or the double-press exit. Each step that consumes the press ends the method.
     */
    @Override
    public void onBackPressed() {
        if (Chartboost.onBackPressed()) {
            return;
        }
        if (FragmentTabs.autoDownloadEnabled) {
            AutoDownloadHelper.dispatchServiceAction(FragmentTabs.activity, AutoDownloadService.ServiceAction.DOWNLOADER_PROGRESS_UPDATE);
        }

        if (drawerLayout.isDrawerOpen(listView)) {
            drawerLayout.closeDrawers();
        } else {

            FragmentManager fm = getSupportFragmentManager();


            // The shelf and library fragments, when signed in and current, may consume the press
            // themselves.
            if (getCurrentTabTag().equals(getResources().getString(R.string.tabMyShelf)) && UserManager.getInstance().getSession().isRegistered()) {
                Fragment fragment = fm.findFragmentByTag(getResources().getString(R.string.tabMyShelf));
                if (fragment != null) {
                    if (((MyShelfTab) fragment).consumeBackPress()) {
                        return;
                    }

                }
            }


            if (getCurrentTabTag().equals(getResources().getString(R.string.tabLibrary)) && UserManager.getInstance().getSession().isRegistered()) {
                Fragment fragment = fm.findFragmentByTag(getResources().getString(R.string.tabLibrary));
                if (fragment != null) {
                    if (((LibraryShelfFragment) fragment).consumeBackPress()) {
                        return;
                    }

                }
            }

            // The browse tab takes the press while it has more items and AppConfig.featureFlagA is
            // off.
            if (getCurrentTabTag().equals(getResources().getString(R.string.tabBrowse)) && !AppConfig.featureFlagA) {
                Fragment fragment = fm.findFragmentByTag(getResources().getString(R.string.tabBrowse));
                if (fragment != null) {
                    if (((BrowseFragment) fragment).hasMoreItems()) {
                        return;
                    }
                }
            }


            // The title is restored before the back stack is checked, so it changes even on the
            // press that exits.
            popTitle();
            if (fm.getBackStackEntryCount() == 0) {
                // A second press within 2000 ms exits: it clears the cart and follow list, stops
                // music and reports the Analytics stop once.
                if (backPressedOnce) {
                    clearAllPurchases();
                    FollowManager.getInstance().clearFollowList();
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().onDestroy();
                    }
                    if (analyticsTracking) {
                        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
                        analyticsTracking = false;
                    }

                    super.onBackPressed();
                    return;
                }
                // First press: arm the flag, show a hint and disarm after 2000 ms.
                this.backPressedOnce = true;

                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
                if (coordinatorLayout != null) {

                    Snackbar snackbar = Snackbar
                            .make(coordinatorLayout, "Press back again to exit!", Snackbar.LENGTH_LONG);

                    View sbView = snackbar.getView();
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(android.graphics.Color.WHITE);
                    sbView.setBackgroundColor(getResources().getColor(R.color.primaryColor));

                    snackbar.show();
                } else {
                    Toast.makeText(this, "Press back again to exit !", Toast.LENGTH_SHORT).show();
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);


            } else {
                // A non-empty back stack pops normally.
                super.onBackPressed();
            }
        }

    }

    private void fetchUserToken(AuthToken authToken) {


        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest melnevexRequest = ((ApiClient) UserManager.getInstance().getSession().getData()).getAccountService().createProfileRequest(authToken);

        spiceManager.execute(melnevexRequest, new RequestCallback() {

            @Override
            public void onRequestSuccess(Object o) {
                ProfileResponse response = (ProfileResponse) o;
                handleProfile(response);
            }

            @Override
            public void onRequestFail(ServiceError serviceError) {
                if (serviceError.getCode() != 503) {
                    Toast.makeText(getApplicationContext(), serviceError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            public void handleProfile(ProfileResponse profileResponse) {
                if (profileResponse != null && profileResponse.getData() != null) {
                    UserManager.getInstance().getSession().getAccount().setProfileDetail(profileResponse.getData());
                    saveTokenToFile();
                }
            }
        });

    }

    private void saveTokenToFile( ) {
        File appDir = getApplicationContext().getFilesDir();
        File tokenFile2 = new File(appDir, "token.ob");

        String tokenInJson = UserManager.getInstance().getSession().getAccount().toJson().toString();

        FileUtils.writeFile(tokenFile2, tokenInJson.getBytes());
    }

    /**
     * Opens the library tab through handleMenuAction.
     */
    private void showWelcomeHint() {
        handleMenuAction(getResources().getString(R.string.tabLibrary), getResources().getString(R.string.sectionLibrary));
    }

    /**
     * A new dialog on each call; touches outside do not close it.
     */
    private void showLoginDialog(boolean gotoMyshelv) {
        signInDialog = new SignInDialog(FragmentTabs.this, shareListener, gotoMyshelv);
        signInDialog.setCanceledOnTouchOutside(false);
        signInDialog.show();
    }

    /**
     * tab only controls the toast. The queue is saved before it is cleared, so resumeDownloadQueue
     * can rebuild it at the next login. After the session is cleared the rest reports and
     * refreshes as a guest: dimensions, drawer rows, library fragments, counts, the shop tab,
     * follow and cart data, crash id, message counts, push installation, the logout event, a
     * tracker flush and Facebook logout.
     */
    protected void logout(boolean tab) {
        // stop playing the media

        MusicService.KillThisIfAvailable();
        MagazineManager.getInstance().stopAll();

        saveDownloadQueue();
        DownloadQueue.getInstance().clearAll();

        clearUserSession();

        sendUserDimensions();

        if (tab) {
            Toast.makeText(getApplicationContext(), "You now logged out.", Toast.LENGTH_LONG).show();
        }

        // update drawer
        analyticsTracker.hideConditionalItems();

        FragmentManager fm = getSupportFragmentManager();
        LibraryShelfFragment libraryFragment = (LibraryShelfFragment) fm.findFragmentByTag(getResources().getString(R.string.tabLibrary));
        // The library fragments reset so the previous user's items stop showing.
        if (libraryFragment != null) {
            libraryFragment.reset();
        }
        if (fm.findFragmentByTag(getResources().getString(R.string.tabMyShelf)) != null) {
            MyShelfTab fragment = (MyShelfTab) fm.findFragmentByTag(getResources().getString(R.string.tabMyShelf));
            if (fragment != null) {
                fragment.reset();
            }
        }


        if (FragmentTabs.autoLoginFlag) {
            analyticsTracker.setPointsText("0");
        }
        if (FragmentTabs.autoSyncFlag) {
            analyticsTracker.setTicketText("0");
        }
        showPendingDialog();
        FollowManager.getInstance().clearFollowList();
        clearAllPurchases();
        Crashlytics.setUserIdentifier(StorageManager.appName);
        showPendingNotifications();
        syncParseInstallation();
        AnalyticEvents.getInstance().publish(new AnalyticsEvent(AnalyticsEvent.LOGOUT, null));

        getTracker().flush();

        logOutFacebook();
    }

    /**
     * Facebook logout runs only when an access token exists.
     */
    private void logOutFacebook() {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Confirming deletes the app's data directory and restarts the app.
     */
    private void showClearCacheDialog() {
        ResetDialog.newInstance(new ResetDialog.ResetCallback() {
            @Override
            public void onConfirmed() {
                clearAppData();
            }
        }, getResources().getColor(R.color.primaryColor)).show(getSupportFragmentManager(), "");
    }

    protected void clearAppData() {
        AppUtils.deleteRecursively(new File("/data/data/" + getPackageName()));
        restartApp();
    }

    /**
     * Schedules Splashscreen 1000 ms ahead; when launched through a deep link the original intent
     * is copied so its data reaches the splash screen. Then it finishes, exits and kills the
     * process, so nothing after it runs.
     */
    private void restartApp() {
        final Intent i;
        final AlarmManager mgr = (AlarmManager) getApplication().getSystemService(Context.ALARM_SERVICE);
        if (isDeepLinkScheme(AppResourceUtils.getStringOrDefault(this, R.string.deepLinkScheme), getIntent())) {
            i = new Intent(getIntent());
            i.setClass(getApplicationContext(), Splashscreen.class);
        } else {
            i = new Intent(getApplicationContext(), Splashscreen.class);
        }
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, PendingIntent.getActivity(getApplicationContext(), 0, i, 0));
        finish();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Opens the ForgotPasswordDialog; touches outside do not close it.
     */
    private void showInfoDialog() {
        Dialog dialog = new ForgotPasswordDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Signed-in users get the code dialog, whose redeemed codes are logged to the tracker;
     * signed-out users get a toast and the sign-in dialog.
     */
    private void showFeedbackDialog() {
        if (UserManager.getInstance().getSession().isRegistered()) {
            Dialog dialog = new RedeemCodeDialog2(this) {
                @Override
                public void onCodeRedeemed(String response, String userInput) {
                    FragmentTabs.this.getTracker().logSubscriberCodeRedeemed(response, userInput);
                }
            };
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            Toast.makeText(this, "Please login first.", Toast.LENGTH_SHORT).show();
            showLoginDialog(false);
        }
    }

    /**
     * The subclass only supplies the dialog's background, image and button resources.
     */
    private void showRatingDialog() {

        ItemListDialog itemListDialog = new ItemListDialog() {
            @Override
            public int getBackgroundResId() {
                return R.color.primaryColor;
            }

            @Override
            public int getImageResId() {
                return R.drawable.dialogImage;
            }

            @Override
            public int getButtonBackgroundResId() {
                return R.drawable.dialogButtonBackground;
            }
        };
        itemListDialog.show(getSupportFragmentManager(), "");

    }

    // Keeps the account's last login date in the user's own preferences.
    private void updateLastLoginDate(String lastLoginDate) {
        DateFormatter.getPreferences(this, UserManager.getInstance().getSession().getAccount().getUserId()).edit()
                .putString("key_last_login_date", lastLoginDate).apply();
    }

    /**
     * Signed-in only. With the library feature on, switchTabs moves to the library tab unless it
     * is already current; then each library fragment that exists refreshes, hard when hardRefresh
     * is true.
     */
    private void updateFragmentState(boolean hardRefresh, boolean switchTabs) {
        if (UserManager.getInstance().getSession().isRegistered()) {
            if (featureFlagQ) {
                if (switchTabs) {
                    if (!getCurrentTabTag().equals(getResources().getString(R.string.tabLibrary))) {
                        handleMenuAction(getResources().getString(R.string.tabLibrary), getResources().getString(R.string.sectionLibrary));
                    }
                }

                FragmentManager fm = getSupportFragmentManager();
                LibraryShelfFragment libraryFragment = (LibraryShelfFragment) fm.findFragmentByTag(getResources().getString(R.string.tabLibrary));
                MyShelfTab shelfFragment = (MyShelfTab) fm.findFragmentByTag(getResources().getString(R.string.tabMyShelf));
                if (libraryFragment != null) {
                    libraryFragment.updateViewState(hardRefresh);
                }
                if (shelfFragment != null) {
                    shelfFragment.reloadContent(hardRefresh);
                }
            }
        } else {
            Toast.makeText(this, "Please login first.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the first library sync only when online and the key_userlibrary_was_initsync value
     * read here still equals its default; returns whether it started.
     */
    private boolean checkUserLibrarySync() {
        if (UserManager.getInstance().getSession().isRegistered()) {

            boolean isNetworkAvailable = StorageManager.isNetworkAvailable(this, true);

            final SharedPreferences preferences = DateFormatter.getPreferences(this, UserManager.getInstance().getSession().getAccount().getUserId());
            String timeRes = preferences.getString("key_userlibrary_was_initsync", "error_getting_userlibrary");

            if (isNetworkAvailable && timeRes.equalsIgnoreCase("error_getting_userlibrary")) {
                initLibrarySync();
                return true;
            }
        }

        return false;
    }

    public static final String KEY_VIEW_RESTART = "viewRestart";
    public static final String KEY_REGISTRATION_ID = "registration_id";
    /**
     * Uppercased subtitle that resetTitle restores.
     */
    private static String currentSubtitle = "";
    public static final int REQUEST_CODE_SETTINGS = 1122;
    /**
     * State
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_DONE = 2;

    public static FragmentActivity currentActivity;
    private ProgressDialog progressDialog;

    public static boolean needReloadHighlight = false;
    public static boolean needReloadPopular = false;
    public static boolean needReloadShop = false;
    public static boolean needReloadLibrary = false;
    public static boolean showHowToOnResume = false;
    public static boolean needReloadBuzz = false;
    public static boolean openedFromDeepLink = false;
    public static boolean isTabletLayout = false;
    public static boolean openedFromNotification = false;
    public static boolean isSessionChanged;
    public static boolean isPurchaseInProgress = false;
    /**
     * msisdn from the last payment token response; cachedSmartAccessToken holds a promotion token
     * that a timer clears.
     */
    public static String smartMsisdn = null;
    public static String cachedSmartAccessToken = null;
    /**
     * Static stack of titles shared across instances; pushTitle adds and popTitle restores on back
     * presses.
     */
    private static ArrayList<String> titleStack = new ArrayList<>();
    private static ImageView logoImage;
    private static ImageView backButton;
    private static ImageView subtitleIcon;
    private static TextView titleView;
    private static TextView subtitleView;
    public static boolean isViewRestarted = false;
    private boolean isActivityReady = false;
    String[] shopModes = {"Buffet", "A-La-Carte"};

    /**
     * Builds the removed-item list from storage, each id paired with 0, for the first sync
     * request.
     */
    private void initLibrarySync() {
        List<RemovedItemInfo> listRemovedInfo = new ArrayList<>();
        List<String> itemIDs = (List<String>) (List) AppSession.getInstance().getStorage().getRemoveAction(1).getSource().getValue();
        for (String itemID : itemIDs) {
            listRemovedInfo.add(new RemovedItemInfo(itemID, 0));
        }

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getLibraryService().requestInitSyncLibrary(StorageManager.folderName, UserManager.getInstance().getSession().getAccount().getToken().getUserId(), listRemovedInfo);
        spiceManager.execute(request, new RequestListener<ValueBooleanCore>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // On failure the library still refreshes and the cause shows as a toast.
                updateFragmentState(false, false);
                if (spiceException != null && spiceException.getCause() != null && spiceException.getCause().toString() != null) {
                    DialogUtils.showToast(FragmentTabs.this, spiceException.getCause().toString(), Toast.LENGTH_LONG);
                }
            }
            @Override
            public void onRequestSuccess(ValueBooleanCore result) {
                syncResponse(result);
            }
            public void syncResponse(ValueBooleanCore result){
                updateFragmentState(false, false);
                // Only a true answer records the sync time under key_userlibrary_was_initsync.
                if (result.getData().getValue()) {
                    PreferenceHelper.getUserPreferences(FragmentTabs.this, UserManager.getInstance().getSession().getAccount().getUserId()).edit()
                            .putString("key_userlibrary_was_initsync", DateHelper.getCurrentDateTime()).apply();
                }
            }
        });
    }

    /**
     * Selection is posted to run after show, because show commits the fragment transaction
     * asynchronously and the fragment is not ready at once; an empty key leaves the default entry.
     */
    private void showQuickSettingDialog(String menuItemKey) {
        SettingsDialogFragment settingsDialogFragment = new SettingsDialogFragment(tabCallbacks);
        settingsDialogFragment.show(getSupportFragmentManager(), "FRAGMENT_QUICK_SETTING_TAG");
        final String finalMenuItemKey = menuItemKey;

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!finalMenuItemKey.isEmpty()) {
                    settingsDialogFragment.selectMenuItemByTitle(finalMenuItemKey);
                }
            }
        });
    }

    /**
     * Opens the how-to guide under a fixed tag.
     */
    private void showHowToMelnevexDialog() {
        GuideFragment mHowToDialog = new GuideFragment();
        mHowToDialog.show(getSupportFragmentManager(), "HowToMelnevexDialog");
    }

    /**
     * The register dialog gets shareListener, the same listener SignInDialog gets.
     */
    private void showInfoDialog2() {
        RegisterDialog mMelnevexDialog = new RegisterDialog(this, shareListener);
        mMelnevexDialog.setCanceledOnTouchOutside(false);
        mMelnevexDialog.show();
    }

    /**
     * Started for result; handlePaymentResult has no branch for this code and passes it to the two
     * tagged fragments.
     */
    private void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, FragmentTabs.REQUEST_CODE_SETTINGS);
    }

    /**
     * Three fixed titles map to their messages; any other title does nothing.
     */
    private void handleMenuItem(String title) {

        if (title.equals(getApplicationContext().getResources().getString(R.string.menu_notice_title))) {
            showMessage(getApplicationContext().getResources().getString(R.string.menu_notice_message));
        } else if (title.equals(getApplicationContext().getResources().getString(R.string.menu_alert_title))) {
            showMessage(getApplicationContext().getResources().getString(R.string.menu_alert_message));
        } else if (title.equals(currentActivity.getResources().getString(R.string.menu_hint_title))) {
            showMessage(getApplicationContext().getResources().getString(R.string.menu_hint_message));
        }
    }

    private void showMessage(String message) {
        new AlertHelper(this).show(message);
    }

    /**
     * An empty cart shows a toast instead of the cart fragment.
     */
    private void showShoppingCart() {
        if (PurchaseCartFragment.CartStore.getItems().isEmpty()) {
            Toast.makeText(this.getApplication(), "Your Shopping Cart is empty.", Toast.LENGTH_SHORT).show();
            return;
        }

        PurchaseCartFragment.getInstance().show(((FragmentActivity) this).getSupportFragmentManager(), "");
    }

    /**
     * Needs an app that handles ACTION_VIEW for the URI; without one startActivity throws
     * ActivityNotFoundException.
     */
    private void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    private void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Change Title
     */
    public static void setTitle(String title) {
        // Shows a plain text title in place of the logo and hides the subtitle; the icon is
        // touched only while AppConfig.showSubtitleIcon is on.
        subtitleView.setVisibility(View.GONE);
        if(AppConfig.showSubtitleIcon) subtitleIcon.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        logoImage.setVisibility(View.GONE);
    }

    public static String getTitleText() {
        return FragmentTabs.titleView.getText().toString();
    }

    /**
     * Stored uppercase so resetTitle can restore it; e.g. "Top Charts" becomes "TOP CHARTS".
     * subtitleView must already be found, which loadFeatureFlags does.
     */
    public static void setSubtitle(String subtitle) {
        subtitle = subtitle.toUpperCase();
        currentSubtitle = subtitle;
        subtitleView.setText(subtitle);
    }

    /**
     * Other screens push titles here; popTitle reads them back on back presses.
     */
    public static void pushTitle(String title) {
        titleStack.add(title);
    }

    /**
     * GET Subtitle
     */
    public static String getSubtitle() {
        return currentSubtitle;
    }

    /**
     * Restores the previous title.
     */
    public void popTitle() {
        // e.g. stack [A, B, C] shows B and leaves [A, B]. One entry or none, or an empty previous
        // title, restores the logo and empties the stack; a NullPointerException, such as views
        // not yet found, does the same.
        try {
            int size = titleStack.size();
            if(size <= 1) {
                resetTitle();
                titleStack.clear();
                return;
            }
            String text = titleStack.get(size - 2);
            if(text.equals("")){
                resetTitle();
                titleStack.clear();
                return;
            }
            setTitle(text);
            titleStack.remove(size - 1);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            resetTitle();
            titleStack.clear();
        }
    }

    public static void clearTitleStack() {
        titleStack.clear();
    }

    /**
     * The subtitle shows only when non-empty; the title text hides and the logo returns.
     */
    public static void resetTitle() {
        subtitleView.setText(currentSubtitle);
        if (subtitleView.getText().toString().equals("")) {
            subtitleView.setVisibility(View.GONE);
            if(AppConfig.showSubtitleIcon) subtitleIcon.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            if(AppConfig.showSubtitleIcon) subtitleIcon.setVisibility(View.VISIBLE);
        }
        titleView.setVisibility(View.GONE);
        logoImage.setVisibility(View.VISIBLE);
    }

    /**
     * Smart Claim API
     */
    private void requestSmartPaymentToken(String clientTransID, String wapToken, final boolean isBossPromotion) {
        // Asks the payment service for an access token; on success the msisdn is kept, a promotion
        // token is cached, and the claim follows with the same transaction id. Failures end with a
        // toast.
        showProgressDialog();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest smartPaymentService = ObServicePaymentContext.getInstance().requestAccessToken(wapToken, clientTransID);
        spiceManager.execute(smartPaymentService, new RequestListener<SmartPaymentAccessTokenCore>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), "RequestAccessToken Fail.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(SmartPaymentAccessTokenCore smartPaymentAccessTokenCore) {
                onAccessToken(smartPaymentAccessTokenCore);
            }

            public void onAccessToken(SmartPaymentAccessTokenCore smartPaymentAccessTokenCore) {
                dismissProgressDialog();
                smartMsisdn = smartPaymentAccessTokenCore.getResult().getMsisdn();
                if (smartPaymentAccessTokenCore.getResult().isSuccess()) {
                    if (isBossPromotion) {
                        String AccToken = smartPaymentAccessTokenCore.getResult().getToken();
                        cachedSmartAccessToken = AccToken;
                        // The cached token is dropped after 25 minutes.
                        new CountDownTimer(1500000, 1500000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                cachedSmartAccessToken = null;
                            }
                        }.start();
                    }
                    requestSmartClaim2(smartPaymentAccessTokenCore.getResult().getToken(), clientTransID);
                } else {
                    Toast.makeText(getApplicationContext(), "RequestAccessToken Not Success.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Claims with the user's account token and the payment token; success goes through
     * onPurchaseSuccess under its channel tag.
     */
    private void requestSmartClaim2(String accessToken, String clientTransID) {
        showProgressDialog();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest smartClaimRequest = ObServicePaymentContext.getInstance().requestSmartClaim(UserManager.getInstance().getSession().getAccount().getToken().getAccessToken(), accessToken, clientTransID);
        spiceManager.execute(smartClaimRequest, new RequestListener<SmartClaimCore>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), "RequestClaim Fail.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(SmartClaimCore smartClaimCore) {
                onClaim(smartClaimCore);
            }

            public void onClaim(SmartClaimCore smartClaimCore) {
                dismissProgressDialog();
                if (smartClaimCore.getResult().isSuccess()) {
                    onPurchaseSuccess("SMART", clientTransID);
                } else {
                    Toast.makeText(FragmentTabs.this, smartClaimCore.getResult().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Replaces the field with a new dialog; dismissProgressDialog closes the current one and
     * clears the field.
     */
    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(this, "Loading", "Loading, Please wait...");
    }

    public void dismissProgressDialog() {
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Facebook gets every result first; then payment results are routed by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        /**
         * After Payment Result.
         */
        handlePaymentResult(requestCode, resultCode, data);

        Log.i("MelnevexGCM", "requestCode :" + requestCode);
        Log.i("MelnevexGCM", "resultCode :" + resultCode);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * isFirstRun marks the first run while reading it, so it is consumed only when
     * showHowToOnResume is set.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if(showHowToOnResume && isFirstRun()) {
            showHowToMelnevexDialog();
        }
    }

    private void handlePaymentResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 returns a link from search: audio links open the audio book with "Search"
        // as the screen, other links open through DeepLinkRouter2.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if ("key_audio".equals(data.getStringExtra("key_url_type_link"))) {
                    AudioBookInfo bookInfo = new AudioBookInfo();
                    if (data.getSerializableExtra("key_intent_put_extra_obaudiobookinfo") != null) {
                        bookInfo = (AudioBookInfo) data.getSerializableExtra("key_intent_put_extra_obaudiobookinfo");
                    }
                    handleRequest(data.getStringExtra("key_urllink"), "Search", bookInfo);
                } else {
                    DeepLinkRouter2.openLink(data.getStringExtra("key_urllink"), null, 0, currentActivity, spiceManager, 0, false);
                }
            }
        } else if (requestCode == 101 || requestCode == 102) {
            // 101 and 102 read marker text in data_result. A success marker completes the
            // purchase; a pending marker saves logs and shows the pending dialog but keeps the
            // cart; a no-result marker asks whether to remove the items.
            if (data != null) {
                String paymentDetail = data.getExtras().getString("data_result");
                String paymentId = data.getExtras().getString("inv");
                if (paymentDetail != null) {
                    if (paymentDetail.contains("Melnevex Paymant Result: ")) {
                        if (paymentDetail.contains("Payment Success")) {
                            onPurchaseSuccess("WEB_TH", paymentId);
                        } else if (paymentDetail.contains("Payment Pending")) {
                            savePurchaseLogs("WEB_TH");
                            showTransactionDialog("Transaction created successful.", getString(R.string.transaction_pending_message));
                        } else if (paymentDetail.contains("Payment Failed")) {
                            // A failed payment leaves the cart as it is.
                        }
                    } else if (paymentDetail.contains("data_noresult")) {
                        // Dialog Cancel with Remove
                        showPaymentFailure("WEB_TH");
                    }
                }
            }
        } else if (requestCode == 103) {
            // 103: a true purchase_result removes that channel's cart items and shows the pending
            // dialog, without saving logs.
            if (data != null) {
                String paymentDetail = data.getExtras().getString("data_result");
                boolean resultBoolean = data.getBooleanExtra("purchase_result", false);
                if (resultBoolean) {
                    removePurchaseItems("COUNTER_SERVICE");
                    showTransactionDialog("Transaction created successful.", getString(R.string.transaction_pending_message));
                } else if (!TextUtils.isEmpty(paymentDetail) && paymentDetail.contains("data_noresult")) {
                    showPaymentFailure("COUNTER_SERVICE");
                }
            }
        } else if (requestCode == 104) {
            // 104 completes the purchase only when purchase_result is true; 404 below does the
            // same with another channel.
            if (data != null) {
                boolean resultBoolean = data.getBooleanExtra("purchase_result", false);
                String paymentId = data.getStringExtra("inv");
                if (resultBoolean) {
                    onPurchaseSuccess("OMISE", paymentId);
                }
            }
        } else if (requestCode == 404) {
            if (data != null) {
                boolean resultBoolean = data.getBooleanExtra("purchase_result", false);
                String paymentId = data.getStringExtra("inv");
                if (resultBoolean) {
                    onPurchaseSuccess("WEB_MY", paymentId);
                }
            }
        } else if (requestCode == 203 || requestCode == 204 || requestCode == 205) {
            // For 203 to 205, result 207 requests a token without caching and 208 with caching;
            // other result codes fall through to the fragment forwarding below.
            if (resultCode == 207) {
                boolean resultBoolean = data.getExtras().getBoolean("purchase_result");
                String resulfAuth = data.getExtras().getString("authrize_result");
                String clientTransID = data.getExtras().getString("transactionid_result");
                final String purchaseResult = data.getExtras().getString("purchase_message_result");
                if (resultBoolean) {
                    requestSmartPaymentToken(clientTransID, resulfAuth, false);
                } else {
                    Toast.makeText(getApplicationContext(), purchaseResult, Toast.LENGTH_LONG).show();
                }
                return;
            }
            if (resultCode == 208) {
                boolean resultBoolean = data.getExtras().getBoolean("purchase_result");
                String resulfAuth = data.getExtras().getString("authrize_result");
                String clientTransID = data.getExtras().getString("transactionid_result");
                final String purchaseResult = data.getExtras().getString("purchase_message_result");
                if (resultBoolean) {
                    requestSmartPaymentToken(clientTransID, resulfAuth, true);
                } else {
                    Toast.makeText(getApplicationContext(), purchaseResult, Toast.LENGTH_LONG).show();
                }
                return;
            }
        } else if (requestCode == 201 || requestCode == 202 || requestCode == 206) {
            // For 201, 202 and 206, result codes 202 or 206 carry a direct result; otherwise
            // data_result may hold the offline banking marker, which removes items and shows its
            // dialog, or the no-result marker.
            if (resultCode == 202 || resultCode == 206) {
                boolean resultBoolean = data.getExtras().getBoolean("purchase_result");
                final String purchaseResult = data.getExtras().getString("purchase_message_result");
                String paymentId = data.getExtras().getString("inv");
                if (resultBoolean) {
                    onPurchaseSuccess("WEB_PHP", paymentId);
                } else {
                    Toast.makeText(getApplicationContext(), purchaseResult, Toast.LENGTH_LONG).show();
                }
                return;
            }
            if (data != null) {
                String paymentDetail = data.getExtras().getString("data_result");
                if (paymentDetail != null) {
                    if (paymentDetail.contains("Dragonpay - Offline Banking Payment")) {
                        removePurchaseItems("WEB_PHP");
                        showTransactionDialog("Transaction created successful.", getString(R.string.transaction_offline_banking_message));
                    } else if (paymentDetail.contains("data_noresult")) {
                        showPaymentFailure("WEB_PHP");
                    }
                }
            }
        } else if (requestCode == 301) {
            // 301 completes only with RESULT_OK and a true purchase_result.
            if (resultCode == Activity.RESULT_OK) {
                boolean resultBoolean = data.getBooleanExtra("purchase_result", false);
                String paymentId = data.getStringExtra("inv");
                if (resultBoolean) {
                    onPurchaseSuccess("WEB_VN", paymentId);
                }
            }
        } else if (requestCode == 403) {
            // 403 returns right after handling, like the other branches that end with return.
            boolean resultBoolean = data.getExtras().getBoolean("purchase_result");
            final String purchaseResult = data.getExtras().getString("purchase_message_result");
            String paymentId = data.getExtras().getString("inv");
            if (resultBoolean) {
                onPurchaseSuccess("WEB_PHP", paymentId);
            } else {
                Toast.makeText(getApplicationContext(), purchaseResult, Toast.LENGTH_LONG).show();
            }
            return;
        }
        /**
         * Find Fragment by TAG.
         */
        try {
            // Codes no branch returned on, such as 101 or 104, also reach these two tagged
            // fragments.
            Fragment myFragment = getSupportFragmentManager().findFragmentByTag("USER_PROFILE_DIALOG_FRAGMENT_TAG");
            if (myFragment != null) {
                myFragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex) {

        }
        try {
            Fragment myFragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_QUICK_SETTING_TAG");
            if (myFragment != null) {
                myFragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Tracking and logging read the channel's cart group before removePurchaseItems deletes it, so
     * this order must stay.
     */
    private void onPurchaseSuccess(String paymentChannelName, String paymentId) {
        ScreenHolder.getInstance().getScreen().setRefreshing(false, false);
        AppSession.getInstance().getStorage().setLoggedIn(false);
        trackPurchase(paymentChannelName, paymentId);
        savePurchaseLogs(paymentChannelName);
        removePurchaseItems(paymentChannelName);
        showTransactionDialog("Thank you.", getString(R.string.purchase_thank_you_message));
    }

    /**
     * One log per cart item in the channel's group, stamped with the current time and stored under
     * the account's username.
     */
    private void savePurchaseLogs(String paymentChannelName) {
        List<PurchaseCartFragment.CartItem> cartItemList = (List) PurchaseCartFragment.CartStore.getItemsByGroup().get(paymentChannelName);
        if (cartItemList != null && !cartItemList.isEmpty()) {
            for (PurchaseCartFragment.CartItem cartItem : cartItemList) {
                PaymentDetail paymentDetail = new PaymentDetail(cartItem, DateHelper.getCurrentDateTime());
                SharedPreferenceUtils.saveLogPurchaseSucccess(this, UserManager.getInstance().getSession().getAccount().getUsername(), paymentChannelName, paymentDetail);
            }
        }
    }

    /**
     * Needs a payment id; each cart item becomes a product with quantity 1, the total includes
     * tax, and the first item's store name goes with the transaction. e.g. two items send two
     * products and one total.
     */
    private void trackPurchase(String paymentChannelName, String paymentId) {
        com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder transaction = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
        if (!TextUtils.isEmpty(paymentId)) {
            List<PurchaseCartFragment.CartItem> cartItemList = (List) PurchaseCartFragment.CartStore.getItemsByGroup().get(paymentChannelName);
            if (cartItemList != null && !cartItemList.isEmpty()) {
                for (PurchaseCartFragment.CartItem cartItem : cartItemList) {
                    String itemType = melnevex.lib.v3.utils.Utils.getTypeName(cartItem.getType());
                    transaction.addProduct(((AnalyticsApplication) MelnevexConfig.getInstance().getContext()).createItem(cartItem.getProductId(), cartItem.getTitle(), itemType, cartItem.getPrice(), 1));
                }
                double totalWithTax = PriceCalculator.getInstance().getTotalWithTax(cartItemList);
                transaction.setProductAction(((AnalyticsApplication) MelnevexConfig.getInstance().getContext()).createProduct(paymentId, totalWithTax, paymentChannelName));
                ((AnalyticsApplication) MelnevexConfig.getInstance().getContext()).sendTransaction(transaction, cartItemList.get(0).getStoreName());
            }
        }
    }

    /**
     * Removes the group's items from the flat item list, then the group key, which is removed even
     * when the group was empty.
     */
    private void removePurchaseItems(String paymentChannelName) {
        if (PurchaseCartFragment.CartStore.getItemsByGroup().get(paymentChannelName) != null && !((List) PurchaseCartFragment.CartStore.getItemsByGroup().get(paymentChannelName)).isEmpty()) {
            PurchaseCartFragment.CartStore.getItems().removeAll((Collection) PurchaseCartFragment.CartStore.getItemsByGroup().get(paymentChannelName));
        }

        PurchaseCartFragment.CartStore.getGroupKeys().remove(paymentChannelName);
    }

    /**
     * Empties the whole cart: items, pay infos, total and group keys.
     */
    private void clearAllPurchases() {
        PurchaseCartFragment.CartStore.getItems().clear();
        PurchaseCartFragment.CartStore.getPayItemInfos().clear();
        PurchaseCartFragment.CartStore.clearTotal();
        PurchaseCartFragment.CartStore.getGroupKeys().clear();
    }

    /**
     * One positive button; no listeners are attached.
     */
    private void showTransactionDialog(String title, String message) {
        DialogHelper.showAlertDialog(this, false, title, message, getResources().getString(R.string.dialog_positive_label), "", false, true, null, null);
    }

    /**
     * Opens the MessageDialog in non-automatic mode.
     */
    private void showAccountDialog() {
        MessageDialog mMessageDialog = new MessageDialog(false, tabCallbacks, spiceManager, this);
        mMessageDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Signed-out users get the sign-in dialog; signed-in users see the last saved notification
     * list.
     */
    private void showProfile() {
        if (!UserManager.getInstance().getSession().isRegistered()) {
            Toast.makeText(this, "Please login first.", Toast.LENGTH_SHORT).show();
            showLoginDialog(false);
        } else {
            NotificationDialogFragment.newInstance(notificationInfo, notificationListener).show(getSupportFragmentManager(), "");
        }
    }

    /**
     * PAYMENT Result.
     */
    private void showPaymentFailure(final String paymentChannelName) {
        // The positive button removes the channel's cart items; the negative one keeps them.
        final Resources res = getResources();
        final String title = "";
        final String message = res.getString(R.string.payment_cancel_message);
        final String positiveLabel = res.getString(R.string.payment_cancel_confirm);

        DialogHelper.PositiveClickListener mPositiveListener = new DialogHelper.PositiveClickListener() {
            @Override
            public void clickPositive() {
                removePurchaseItems(paymentChannelName);
                Toast.makeText(getApplicationContext(), res.getString(R.string.cart_items_removed), Toast.LENGTH_LONG).show();
            }
        };

        DialogHelper.NegativeClickListener mNegativeClickListener = new DialogHelper.NegativeClickListener() {
            @Override
            public void clickNegative() {

            }
        };

        DialogHelper.showAlertDialog(this, true, title, message, positiveLabel, res.getString(R.string.payment_cancel_dismiss), false, true, mPositiveListener, mNegativeClickListener);
    }





    // Headset Receiver

    /* ------------ */
    /* MAIN METHODS */
    /* ------------ */

    @Override
    public void onStart() {
        super.onStart();
        // Re-points the static activity so deep links and downloads use the instance in front.
        activity = this;
        LibraryDownloadUtils.setFragmentActivity(activity);
        // Sends analytics dimensions and a screen view on each start.
        sendUserDimensions();
        sendScreenView();
        // Skipped in test mode and while finishing; any exception from this block is ignored.
        if (!StorageManager.testMode) {
            try {
                if (!isFinishing()) {
                    new com.f.a.f_2(this);
                    com.f.a.f_2.b(R.style.AppDialogTheme);
                    com.f.a.f_2.a(3);
                    com.f.a.f_2.e();
                }
            } catch (Exception ignored) {
            }
        }

        Chartboost.onStart(this);
        // Started before any request below, and paired with shouldStop in onStop.
        spiceManager.start(this);
        // Runs while the static flag is unset: resumes downloads, syncs purchase logs and reports
        // the Analytics start.
        if (!analyticsTracking) {
            resumeDownloadQueue();
            syncPurchaseLogs();
            // Start tracking when app start
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
            analyticsTracking = true;
        }
        getTracker().setScreen("Home");
        SamplePlayer.getInstance().init();
        // refresh access token now
        if (UserManager.getInstance().getSession().isRegistered()) {
            // A signed-in session without a token is logged out. Otherwise the token check runs,
            // and only its loaded callback starts the 15-minute sessionCheckRunnable loop, after
            // refreshing message counts and the push installation.
            if (UserManager.getInstance().getSession().getAccount().getToken() == null) {
                logout(false);
                showLoginDialog(false);
            } else {
                Crashlytics.setUserIdentifier(String.valueOf(UserManager.getInstance().getSession().getAccount().getToken().getUserId()));
                TokenAuthorizer.state = TokenAuthorizer.AuthState.Idle;
                new TokenAuthorizer(this, spiceManager, new ProductListener() {

                    @Override
                    public void onProductError(ServiceError e) {
                        if (e.getCode() == 401) {
                            logout(false);
                            showLoginDialog(false);
                            AppConfig.featureFlagC = false;
                            handler.removeCallbacks(sessionCheckRunnable);
                        }
                    }

                    @Override
                    public void onProductLoaded(LoginResponse loginRes) {
                        showPendingNotifications();
                        syncParseInstallation();
                        AppConfig.featureFlagC = true;
                        handler.postDelayed(sessionCheckRunnable, refreshIntervalMillis);
                    }

                    @Override
                    public void onLoadComplete() {
                        AppConfig.featureFlagC = false;
                    }
                }, false);
            }

        } else {
            Crashlytics.setUserIdentifier(StorageManager.appName);
            showPendingNotifications();
        }

        if (StorageManager.debugMode) {
            DebugRegistry.getInstance().register(StorageManager.debugKey, "", StorageManager.appName);
        }

        // The audio widget package loads only with the audio shop on.
        if (FragmentTabs.featureFlagJ) {
            startAudioWidgetService();
        }
        // Each start also refreshes the profile, starts the first library sync if due, may show an
        // interstitial and runs the one-time download migrations.
        syncParseInstallation();
        refreshAccessToken();
        checkUserLibrarySync();
        showBoostInterstitial();
        migrateDownloadState();
        registerObservers();
    }


    /**
     * Stops the session loop and lets the request manager stop while the activity is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        Chartboost.onStop(this);
        handler.removeCallbacks(sessionCheckRunnable);
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        Chartboost.onResume(this);
        ImageLoader.getInstance().resume();

        // Register Headset
        registerHeadsetReceiver();
        registerCallReceiver();

        SharedPreferences settings = getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        // A link stored under SCHEME_HISTORY opens once and is then removed, so later resumes skip
        // it.
        String deepLink = settings.getString("SCHEME_HISTORY", null);
        Log.d("gcmactivity", "scheme " + deepLink);

        if (deepLink != null) {
            DeepLinkRouter2.openLink(deepLink,
                    null,
                    0,
                    activity,
                    spiceManager,
                    0,
                    false);

            SharedPreferences.Editor editor = settings.edit();
            editor.remove("SCHEME_HISTORY");
            editor.apply();
            isFlagAK = false;
        }
    }

    /**
     * One request per unsynced log; success with a true data flag marks it synced, and failures
     * stay unsynced for the next call from onStart or login.
     */
    private void syncPurchaseLogs() {
        List<UserPurchaseLogInfo> logInfoList = new ArrayList<>();
        logInfoList.addAll(OrmUserPurchaseLogDbManager.INSTANCE.getAllUnSyncLogInfo());

        if (!logInfoList.isEmpty()) {
            for (final UserPurchaseLogInfo logInfo : logInfoList) {
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = AlacarteClientService.INSTANCE.getPurchaseApi().requestUserPurchaseLog(logInfo,
                        StorageManager.folderName,
                        logInfo.getMelnevexNumbericId());

                spiceManager.execute(request, new RequestCallback<StatusResponse>() {
                    @Override
                    public void onRequestSuccess(StatusResponse statusResponse) {
                        // Both a successful status and the success flag in its data are needed
                        // before the log is written back as synced.
                        if (statusResponse != null && statusResponse.isSuccess()) {
                            if (statusResponse.getData().isSuccess()) {
                                logInfo.setIsLoggedToServer(true);
                                logInfo.createOrUpdateToDatabase();
                            }
                        }
                    }

                    @Override
                    public void onRequestFail(ServiceError serviceError) {

                    }
                });
            }
        }
        logInfoList.clear();
    }

    /**
     * The user's folder is prepared before downloads are rebuilt; a missing MagazineManager
     * context restarts the app.
     */
    private void resumeDownloadQueue() {
        UserFolderUtils.prepare(this, UserManager.getInstance().getSession().getAccount().getUserId());
        if (MagazineManager.getInstance().getContext() == null) {
            restartApp();
            return;
        }

        // On mobile data the Wi-Fi dialog decides: the positive button downloads and the negative
        // one queues each item paused; either way the 3G alert is skipped. Otherwise items resume
        // as saved.
        final ArrayMap<String, DownloadQueueCacheInfo> queueCache = SharedPreferenceUtils.getDownloadQueueCache(this);
        if (!queueCache.isEmpty()) {
            if (LibraryDownloadUtils.getInstance().is3G()) {
                DialogHelper.showWifiDialog(this, new DialogHelper.PositiveClickListener() {
                    @Override
                    public void clickPositive() {
                        downloadQueueItems(queueCache, true, false);
                    }
                }, new DialogHelper.NegativeClickListener() {
                    @Override
                    public void clickNegative() {
                        downloadQueueItems(queueCache, true, true);
                    }
                }, null);
            } else {
                downloadQueueItems(queueCache, false, false);
            }
        }
    }

    /**
     * Same MagazineManager check, since the loaders below need its context.
     */
    private void downloadQueueItems(ArrayMap<String, DownloadQueueCacheInfo> queueCache, boolean ignore3G, boolean isPaused) {
        if (MagazineManager.getInstance().getContext() == null) {
            restartApp();
            return;
        }
        OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(this, UserManager.getInstance().getSession().getAccount().getUserId());
        List<String> codeList = new ArrayList<>();
        for (DownloadQueueCacheInfo queueInfo : queueCache.values()) {
            codeList.add(queueInfo.getIssueCode());
        }
        // Only codes found in the user's library come back, so cached items missing from it are
        // dropped.
        List<UserLibraryInfo> libraryInfoList = manager.getUserLibraryInfosByIssueCode(codeList);
        // IGNORE_3G_ALERT is set for the enqueuing below and reset at the end.
        LibraryDownloadUtils.IGNORE_3G_ALERT = ignore3G;
        for (final UserLibraryInfo libraryInfo : libraryInfoList) {
            if (libraryInfo == null) {
                continue;
            }
            // Status and progress come from the cache, with Queue and 0 as defaults.
            DownloadQueueStatus queueStatus = DownloadQueueStatus.Queue;
            int queueProgress = 0;
            if (queueCache.get(libraryInfo.getIssueCode()) != null) {
                queueProgress = queueCache.get(libraryInfo.getIssueCode()).getDownloadQueueProgress();
                queueStatus = queueCache.get(libraryInfo.getIssueCode()).getDownloadQueueStatus();
            }
            libraryInfo.setCurrentContentSize(queueProgress);
            BaseIssue contentLoader;
            ContentFormat queueFormat;
            // The loader follows the format: EPUB, audio, else PDF. Each callback marks the
            // content status and notifies the library listener.
            if (libraryInfo.isEpubFormat()) {
                contentLoader = new EpubLoader(activity, libraryInfo, new ViewerDownloadListener() {
                    @Override
                    public void onInfoLoaded(IssueItem downloadedIssue, ContentFormat contentFormat) {
                        LibraryDownloadUtils.shouldUseCacheData = false;
                        LibraryDownloadUtils.getInstance().updateContentStatus(downloadedIssue.getIssueCode(), contentFormat, true);
                        LibraryUpdateNotifier.getInstance().getListener().onLibraryChanged(true, false);
                    }

                    @Override
                    public void onLoading(boolean startToDisplay) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                queueFormat = ContentFormat.Epub;
            } else if (libraryInfo.isAudioType()) {
                contentLoader = new ObAudioController(activity, libraryInfo, new ObAudioControllerListener() {
                    @Override
                    public boolean isCancelProcess() {
                        return false;
                    }

                    @Override
                    public void onDownloadedAudioBook(ObAudioBook audioBook) {
                        LibraryDownloadUtils.shouldUseCacheData = false;
                        LibraryDownloadUtils.getInstance().updateContentStatus(audioBook.getIssueCode(), ContentFormat.Audio, true);
                        LibraryUpdateNotifier.getInstance().getListener().onLibraryChanged(true, false);
                    }

                    @Override
                    public void onStartDownloadAudioBook(ObAudioBook audioBook) {
                        LibraryUpdateNotifier.getInstance().getListener().onLibraryChanged(true, false);
                        LibraryDownloadUtils.shouldUseCacheData = false;
                    }

                    @Override
                    public void onReadyToOpenAudioBook(ObAudioBook audioBook) {

                    }

                    @Override
                    public void onError(int code) {

                    }
                });
                queueFormat = ContentFormat.Audio;
            } else {
                contentLoader = new PdfIssueViewer(AppSession.getInstance().getStorage().getUserId(), activity, libraryInfo, new ViewerDownloadListener() {
                    @Override
                    public void onInfoLoaded(IssueItem downloadedIssue, ContentFormat contentFormat) {
                        LibraryDownloadUtils.shouldUseCacheData = false;
                        LibraryDownloadUtils.getInstance().updateContentStatus(downloadedIssue.getIssueCode(), contentFormat, true);
                        LibraryUpdateNotifier.getInstance().getListener().onLibraryChanged(true, false);
                    }

                    @Override
                    public void onLoading(boolean startToDisplay) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }
                }, false);
                queueFormat = ContentFormat.PDF;
            }
            // When the user declines mobile data, every restored item goes to the pause list
            // whatever its saved status, and stopAndRequeueAll below holds anything already running.
            if (isPaused) {
                DownloadQueue.getInstance().enqueueItem(new ContentItem(libraryInfo.getIssueCode(), libraryInfo.getContentType(), contentLoader, queueFormat), false);
            } else {
                // Queue items go to the active queue, Pause items to the pause list; other
                // statuses are not added.
                if (queueStatus == DownloadQueueStatus.Queue) {
                    DownloadQueue.getInstance().addToQueue(new ContentItem(contentLoader.getInfo().getIssueCode(), libraryInfo.getContentType(), contentLoader, queueFormat), false);
                } else if (queueStatus == DownloadQueueStatus.Pause) {
                    DownloadQueue.getInstance().enqueueItem(new ContentItem(libraryInfo.getIssueCode(), libraryInfo.getContentType(), contentLoader, queueFormat), false);
                }
            }
        }
        if (isPaused) {
            DownloadQueue.getInstance().stopAndRequeueAll();
        }
        // startDownloading runs even when isPaused is true; stopAndRequeueAll has already run by then.
        DownloadQueue.getInstance().startDownloading();
        LibraryDownloadUtils.IGNORE_3G_ALERT = false;
    }

    private void saveDownloadQueue() {
        // Clear All Cache
        SharedPreferenceUtils.clearAllDownloadQueue(this);
        // Two separate lists keep the status apart: active items get Queue and items from
        // getAllItems get Pause.
        ArrayList<DownloadQueueCacheInfo> queueList = new ArrayList<>();
        ArrayList<DownloadQueueCacheInfo> pauseList = new ArrayList<>();
        List<ContentItem> contentQueueList = DownloadQueue.getInstance().getPendingItems();
        List<ContentItem> contentPauseList = DownloadQueue.getInstance().getAllItems();
        // Queue List
        for (int i = 0; i < contentQueueList.size(); i++) {
            ContentItem downloadQueue = contentQueueList.get(i);
            DownloadQueueCacheInfo queueInfo = new DownloadQueueCacheInfo();
            queueInfo.setContentType(downloadQueue.getType());
            queueInfo.setDownloadQueueProgress(downloadQueue.getSource().getInfo().getCurrentContentPercent());
            queueInfo.setDownloadQueueStatus(DownloadQueueStatus.Queue);
            // Entries get time stamps offset by i * 1000, e.g. 0, 1000, 2000 for the first three
            // items.
            queueInfo.setDownloadQueueTimeStamp(ScreenUtils.getTimeStamp(i * 1000L));
            queueInfo.setFormat(downloadQueue.getFormat());
            queueInfo.setIssueCode(downloadQueue.getItemId());
            queueList.add(queueInfo);
        }
        // Pause List
        for (int i = 0; i < contentPauseList.size(); i++) {
            ContentItem downloadQueue = contentPauseList.get(i);
            DownloadQueueCacheInfo queueInfo = new DownloadQueueCacheInfo();
            queueInfo.setContentType(downloadQueue.getType());
            queueInfo.setDownloadQueueProgress(downloadQueue.getSource().getInfo().getCurrentContentPercent());
            queueInfo.setDownloadQueueStatus(DownloadQueueStatus.Pause);
            queueInfo.setDownloadQueueTimeStamp(ScreenUtils.getTimeStamp(i * 1000L));
            queueInfo.setFormat(downloadQueue.getFormat());
            queueInfo.setIssueCode(downloadQueue.getItemId());
            pauseList.add(queueInfo);
        }

        SharedPreferenceUtils.saveDownloadQueueCache(this, queueList);
        SharedPreferenceUtils.saveDownloadQueueCache(this, pauseList);
    }



    /**
     * Fetches the profile for the current token rather than a new token; on success the profile
     * joins the session and the account JSON is written to token.ob. Signed out returns at once.
     */
    private void refreshAccessToken() {
        final Session<ApiClient> sessionOptional = UserManager.getInstance().getSession();
        if (!sessionOptional.isRegistered()) return;

        final UserSession session = sessionOptional.getAccount();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ((ApiClient) UserManager.getInstance().getSession().getData()).getAccountService().createProfileRequest(session.getToken());
        spiceManager.execute(request, new RequestCallback<ProfileResponse>() {
            @Override
            public void onRequestSuccess(ProfileResponse profileResponse) {
                if (profileResponse != null && profileResponse.getData() != null) {
                    // put this profile to session
                    session.setProfileDetail(profileResponse.getData());
                    // save session to file
                    FileUtils.writeFile(new File(getFilesDir(), "token.ob"), UserManager.getInstance().getSession().getAccount().toJson().toString().getBytes());
                }
            }

            @Override
            public void onRequestFail(ServiceError serviceError) {

            }
        });
    }


    /**
     * Headset plug changes go to HeadSetReceiver.
     */
    private void registerHeadsetReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headSetReceiver, filter);
    }

    /**
     * Outgoing calls and phone state changes go to CallReceiver.
     */
    private void registerCallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        this.registerReceiver(callReceiver, intentFilter);
    }

    // ---------------------

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        Chartboost.onPause(this);
        ImageLoader.getInstance().pause();

        // The queue is saved on each pause so resumeDownloadQueue can rebuild it after a restart.
        saveDownloadQueue();

    }

    /**
     * Tears down what onCreate and onStart set up: EventBus, music, the Analytics stop,
     * Chartboost, magazine downloads, the sample player, the session loop and both receivers.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().onDestroy();
        }
        if (analyticsTracking) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
            analyticsTracking = false;
        }

        super.onDestroy();
        Chartboost.onDestroy(this);

        MagazineManager.getInstance().stopAll();
        SamplePlayer.getInstance().release();
        if (autoDownloadEnabled) {
            AutoDownloadHelper.dispatchServiceAction(activity, AutoDownloadService.ServiceAction.OPERATE_AUTO_DOWNLOAD);
        }
        handler.removeCallbacks(sessionCheckRunnable);
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is ignored here.
        try {
            this.unregisterReceiver(headSetReceiver);
            this.unregisterReceiver(callReceiver);
        } catch (Exception e) {
            // Ignore
        }
        // deleteObservers removes every observer of AnalyticEvents, not only this activity.
        melnevex.lib.analytic.AnalyticEvents.getInstance().deleteObservers();
    }


    /**
     * Loads the audio widget package with no callback.
     */
    private void startAudioWidgetService() {
        ObServiceContext.getInstance().startGetAudioWidgetPackage(spiceManager, null);
    }

    /**
     * The id argument is not read; the audio book opens with the given screen name.
     */
    public void handleRequest(String statid, String screen, AudioBookInfo e) {
        new DeepLinkRouter2(this, spiceManager).openAudioBook(e, screen);
    }

    /**
     * The tag picks the subtitle, drawer row and footer title. With the 99020 tag and a screen
     * whose shop flag is off, showWelcomeHint re-enters this method with the library tag.
     */
    private void handleMenuAction(String tag, String screen) {
        super.onPostResume();
        if (tag.equals(getResources().getString(R.string.tag_menu_99020))) {
            setSubtitle(getString(R.string.title_menu_99020));
            analyticsTracker.setSelectedItem(99020);

            if (screen.equals(getResources().getString(R.string.screen_book_store)) && !featureFlagG) {
                showWelcomeHint();
            } else if (screen.equals(getResources().getString(R.string.screen_purchase_history)) && !featureFlagH) {
                showWelcomeHint();
            } else if (screen.equals(getResources().getString(R.string.screen_coin)) && !featureFlagI) {
                showWelcomeHint();
            } else if (screen.equals(getResources().getString(R.string.screen_audio_store)) && !featureFlagJ) {
                showWelcomeHint();
            }

        } else if (tag.equals(getResources().getString(R.string.tag_menu_99044))) {
            setSubtitle(getString(R.string.title_menu_99020));
            analyticsTracker.setSelectedItem(99044);
        } else if (tag.equals(getResources().getString(R.string.tag_menu_99024))) {
            setSubtitle(getString(R.string.title_menu_99024));
            analyticsTracker.setSelectedItem(99024);
            QuickReturnFooter.getInstance().updateTitle(99024);
        } else if (tag.equals(getResources().getString(R.string.tag_menu_99025))) {
            setSubtitle(getString(R.string.title_menu_99025));
            analyticsTracker.setSelectedItem(99025);
            QuickReturnFooter.getInstance().updateTitle(99025);
        } else if (tag.equals(getResources().getString(R.string.tag_menu_99026))) {
            setSubtitle(getString(R.string.title_menu_99026));
            analyticsTracker.setSelectedItem(99026);
            QuickReturnFooter.getInstance().updateTitle(99026);
        } else if (tag.equals(getResources().getString(R.string.tag_menu_99027))) {
            setSubtitle(getString(R.string.title_menu_99027));
            analyticsTracker.setSelectedItem(99027);
            QuickReturnFooter.getInstance().updateTitle(99027);
        } else if (tag.equals(getResources().getString(R.string.tag_menu_99047))) {
            setSubtitle(getString(R.string.title_menu_99047));
            analyticsTracker.setSelectedItem(99047);
            QuickReturnFooter.getInstance().updateTitle(99047);
        } else if (tag.equals(getString(R.string.tag_menu_99048))) {
            setSubtitle(getString(R.string.title_menu_99048));
            analyticsTracker.setSelectedItem(99048);
            QuickReturnFooter.getInstance().updateTitle(99048);
        } else if (tag.equals(getString(R.string.tag_menu_99049))) {
            setSubtitle(getString(R.string.title_menu_99049));
            analyticsTracker.setSelectedItem(99049);
            QuickReturnFooter.getInstance().updateTitle(99049);
        }

        analyticsTracker.refreshMenuAdapter();

        // After the subtitle and drawer are set, the switcher selects the tab by tag and screen.
        currentTabFragment.selectTab(tag, screen);

        // With the footer feature on, the footer highlights the tab's message and shows itself.
        if (FragmentTabs.featureFlagCapL) {
            showErrorMessage(tag);
            getSharedInstance().show();
        }

        // check if we are showing home fragment, and this is verified user, we should check account sync.
        if (UserManager.getInstance().getSession().isRegistered()) {
            // A signed-in user on the shown library tag gets an account sync check for this
            // screen.
            if (isTabShown(getResources().getString(R.string.tag_menu_99044))) {
                Fragment f = findFragment(getResources().getString(R.string.tag_menu_99044));
                if (f != null && f instanceof LibraryShelfFragment) {
                    LibraryShelfFragment shelfFragment = (LibraryShelfFragment) f;
                    // check library saved
                    shelfFragment.checkAccountSync(screen);
                }
            }
        }
    }





    /**
     * Created on first use and reused.
     */
    private GcmRegistrar getGcmRegistrar() {
        if (gcmRegistrar == null) {
            gcmRegistrar = new GcmRegistrar(this);
        }
        return gcmRegistrar;
    }

    /**
     * True only when checkTab is current and its fragment exists.
     */
    private boolean isTabShown(String checkTab) {
        if (getCurrentTabTag() == null) return false;

        FragmentManager fm = getSupportFragmentManager();

        boolean isShown = checkTab.equals(getCurrentTabTag());
        return isShown && fm.findFragmentByTag(checkTab) != null;
    }

    private Fragment findFragment(String tag) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        if (tag != null) {
            return f;
        }
        return null;
    }

    @Override
    protected void restoreCore() {
    }

    private String getCurrentTabTag() {
        return currentTabFragment.getCurrentTag();
    }

    /**
     * e.g. "3" becomes "2" and "0" becomes "-1"; text that is not an integer throws
     * NumberFormatException.
     */
    private void decrementBadgeCount() {
        String strBadgeCount = analyticsTracker.getTicketText();

        int badgeCount = (Integer.parseInt(strBadgeCount));
        badgeCount--;
        strBadgeCount = "" + badgeCount;
        analyticsTracker.setTicketText(strBadgeCount);
        analyticsTracker.refreshMenuAdapter();
    }

    /**
     * Layers the color under a header drawable. The first call keeps the layer; later calls build
     * a 200 ms transition from the previous layer. Below API 17 the drawables get
     * drawableCallback. The color is stored on every API level.
     */
    private void setHeaderColor(int color) {
        if (Build.VERSION.SDK_INT >= 11) {
            Drawable cd = new ColorDrawable(color);

            Resources res = getResources();
            int resHeader = R.drawable.aI;
            Drawable resHeaderDrawable = res.getDrawable(resHeader);
            Drawable[] layersArray = {cd, resHeaderDrawable};

            LayerDrawable headerBackgroundLayerDrawable = new LayerDrawable(layersArray);
            if (previousBackground == null) {
                if (Build.VERSION.SDK_INT < 17) {
                    headerBackgroundLayerDrawable.setCallback(drawableCallback);
                }
            } else {
                TransitionDrawable nextBackground = new TransitionDrawable(new Drawable[]{previousBackground, headerBackgroundLayerDrawable});
                if (Build.VERSION.SDK_INT < 17) {
                    nextBackground.setCallback(drawableCallback);
                }
                nextBackground.startTransition(200);
            }
            previousBackground = headerBackgroundLayerDrawable;
        }
        headerColor = color;
    }

    /**
     * Type 0 casts obj to String for the error dialog. Type 1 reads result, message, inv and
     * paymentmethod from the URI query; e.g. result=success, inv=12, paymentmethod=P calls
     * onPurchaseSuccess("P", "12") and closes the cart. Any other result closes the cart and shows
     * a failure toast, with the message when present.
     */
    private void handleResult(int messageType, Object obj) {
        if (messageType == 0) {
            String resultMsg = (String) obj;
            showErrorDialog(resultMsg);
        } else if (messageType == 1 && obj instanceof String) {
            String result = (String) obj;

            Uri myUri = Uri.parse(result);

            String status = myUri.getQueryParameter("result");
            String errorMessage = myUri.getQueryParameter("message");
            String invoice = myUri.getQueryParameter("inv");
            String paymentMethod = myUri.getQueryParameter("paymentmethod");
            if (status.contains("success")) {
                onPurchaseSuccess(paymentMethod, invoice);
                PurchaseCartFragment purchaseCartFragment = PurchaseCartFragment.getInstance();
                DialogUtils.dismissFragment(purchaseCartFragment, true);
            } else {
                PurchaseCartFragment purchaseCartFragment = PurchaseCartFragment.getInstance();
                DialogUtils.dismissFragment(purchaseCartFragment, true);
                if (!TextUtils.isEmpty(errorMessage))
                    Toast.makeText(this, "Transaction Fail : " + errorMessage, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(this, "Transaction Fail", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The negative button does nothing and there is no positive listener.
     */
    private void showErrorDialog(String msg) {
        Resources res = getResources();

        String title = res.getString(R.string.lj);
        String message = msg;
        String positiveButton = res.getString(R.string.em);
        String negativeButton = res.getString(R.string.cF);

        boolean positiveAutoDismiss = true;
        boolean negativeAutoDismiss = true;
        DialogHelper.NegativeClickListener negativeClickListener = new DialogHelper.NegativeClickListener() {
            @Override
            public void clickNegative() {
            }
        };
        DialogHelper.showAlertDialog(this,
                true,
                title,
                message,
                positiveButton,
                negativeButton,
                positiveAutoDismiss,
                negativeAutoDismiss,
                null,
                negativeClickListener);
    }

    /**
     * Returns true once: the first call writes RanBefore and later calls see it.
     */
    private boolean isFirstRun() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean ranBefore = prefs.getBoolean("RanBefore", false);
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("RanBefore", true);
            editor.apply();
        }

        return !ranBefore;
    }

    public static QuickReturnFooter getSharedInstance() {
        return QuickReturnFooter.getInstance();
    }

    /**
     * Maps tab tags to footer highlight text; the seven shop tags share one message and unmatched
     * tags pass an empty message.
     */
    private void showErrorMessage(String errorText) {
        String errorMessage = "";
        if (errorText.equals(getString(R.string.um)))
            errorMessage = getString(R.string.ql);
        else if (errorText.equals(getString(R.string.xk)))
            errorMessage = getString(R.string.qn);
        else if (errorText.equals(getString(R.string.vk)))
            errorMessage = getString(R.string.qm);
        else if (errorText.equals(getString(R.string.mX))
                || errorText.equals(getString(R.string.td)) ||
                errorText.equals(getString(R.string.uo)) ||
                errorText.equals(getString(R.string.mT)) ||
                errorText.equals(getString(R.string.oX)) ||
                errorText.equals(getString(R.string.uy)) ||
                errorText.equals(getString(R.string.oB)))
            errorMessage = getString(R.string.ho);

        getSharedInstance().highlightText(errorMessage);
    }

    /**
     * Clears the parameters, then logs the launch: without "?" no page; with "?" but no "&" one
     * pair; otherwise the first pair names the page and parseParams adds the rest. e.g.
     * "x?a=1&b=2&c=3" names page "a" and adds entries named "b" and "c".
     */
    private void trackPage(String path) {
        if (path == null || path.isEmpty())
            return;

        trackingParams.clear();
        if (path.contains("?")) {
            if (path.contains("&")) {
                ScreenInfo screenInfo = parseQuery(path);
                parseParams(path);
                getTracker().logAppLaunch(path, screenInfo.getPageName(), screenInfo.getPageTitle(), trackingParams);
            } else {
                ScreenInfo screenInfo = parseQuery(path);
                List<ScreenInfo> screenInfoList = new ArrayList<>();
                getTracker().logAppLaunch(path, screenInfo.getPageName(), screenInfo.getPageTitle(), screenInfoList);
            }
        } else {
            List<ScreenInfo> screenInfos = new ArrayList<>();
            getTracker().logAppLaunch(path, null, null, screenInfos);
        }
    }

    /**
     * Recursive: takes the text after the first "&", adds its pair, and repeats while another "&"
     * remains.
     */
    private void parseParams(String path) {
        int indexOf = path.indexOf("&");
        String params = path.substring(indexOf + 1);
        ScreenInfo info = parseParam(params, "=");
        trackingParams.add(info);
        if (params.contains("&"))
            parseParams(params);
    }

    /**
     * Parses the first pair after "?".
     */
    private ScreenInfo parseQuery(String path) {
        int indexOf = path.indexOf("?");
        String params = path.substring(indexOf + 1);
        return parseParam(params, "=");
    }

    /**
     * The page name is the text before the first separator.
     */
    private ScreenInfo parseParam(String path, String regex) {
        ScreenInfo screenInfo = new ScreenInfo();
        if (path != null && !path.isEmpty()) {
            int indexEqual = path.indexOf(regex);
            screenInfo.setPageName(path.substring(0, indexEqual));
            if (path.contains("&"))
                screenInfo.setPageTitle(path.substring(indexEqual, path.indexOf("&")));
            else
                screenInfo.setPageTitle(path.substring(indexEqual));
        }
        return screenInfo;
    }

    /**
     * Deletion callbacks: success refreshes the library on the UI thread unless finishing; a
     * deleted item's pin and code preferences are removed, its download-complete flag cleared, and
     * its read date reset to a fixed value.
     */
    private void setupLibraryListener() {
        LibraryDownloadUtils.setFragmentActivity(activity);
        LibraryDownloadUtils.initialize(this, new BaseLibraryUtils.LibraryUtilsListener() {
            @Override
            public void onDeleteBookSuccess() {
                if (!isFinishing()) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateFragmentState(true, false);
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onDeleteBook(UsageItemTarget target) {
                android.content.SharedPreferences pref = DateFormatter.getPreferences(activity, UserManager.getInstance().getSession().getAccount().getUserId());
                pref.edit().remove(target.getPinKeyCode()).apply();
                pref.edit().remove(target.getCode()).apply();

                OrmUserLibraryDatabaseManager libDB = OrmUserLibraryDatabaseManager.getInstance(FragmentTabs.this, UserManager.getInstance().getSession().getAccount().getUserId());
                UserLibraryInfo info = libDB.getUserLibraryInfo(target.getCode());
                if (info != null) {
                    if (SharedPreferenceUtils.isDownloadComplete(FragmentTabs.this, target.getCode(), target.getFormat())) {
                        SharedPreferenceUtils.setDownloadComplete(FragmentTabs.this, target.getCode(), target.getFormat(), false);
                    }
                }

                OrmUserLibraryDatabaseManager.getInstance(activity, AppSession.getInstance().getStorage().getUserId())
                        .updateReadedUserLibraryInfo(target.getCode(), "2010-03-01T00:00:00Z");
            }
        });
    }

    /**
     * Skipped for signed-out users and once ApplicationSetting reports the migration done, which
     * the background step records. In the background it marks each completed magazine, book and
     * audio code found in the library as downloaded in its active format, then refreshes through
     * ScreenHolder.
     */
    private void migrateDownloadState() {

        if (!UserManager.getInstance().getSession().isRegistered()) {
            return;
        }

        if (ApplicationSetting.isMigrateDownloadCompleteMelnevex(this)) {
            return;
        }

        com.arasthel.asyncjob.AsyncJob<Void> task = new com.arasthel.asyncjob.AsyncJob<>();

        task.setActionInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction() {
            @Override
            public Object doAsync() {
                List<String> mags = (List<String>) AppSession.getInstance().getStorage().getCompleteAction(ContentType.MAGAZINE.getIntValue()).getSource().getValue();
                List<String> comics = (List<String>) AppSession.getInstance().getStorage().getCompleteAction(ContentType.BOOK.getIntValue()).getSource().getValue();
                List<String> audios = (List<String>) AppSession.getInstance().getStorage().getCompleteAction(ContentType.AUDIO.getIntValue()).getSource().getValue();

                List<String> allBookCode = new ArrayList<>();
                if (mags != null) {
                    allBookCode.addAll(mags);
                }
                if (comics != null) {
                    allBookCode.addAll(comics);
                }
                if (audios != null) {
                    allBookCode.addAll(audios);
                }

                OrmUserLibraryDatabaseManager db_library = OrmUserLibraryDatabaseManager.getInstance(
                        FragmentTabs.this, UserManager.getInstance().getSession().getAccount().getUserId());

                for (String code : allBookCode) {
                    UserLibraryInfo info = db_library.getUserLibraryInfo(code);
                    if (info == null) {
                        continue;
                    }
                    SharedPreferenceUtils.setDownloadComplete(
                            FragmentTabs.this, info.getIssueCode(), info.getActiveFormat(), true);
                }

                ApplicationSetting.setMigrateDownloadCompleteMelnevexAlready(FragmentTabs.this);

                return null;
            }
        });

        task.setActionOnResult(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction() {

            @Override
            public void onResult(Object result) {
                ScreenHolder.getInstance().getScreen().setRefreshing(true, false);
            }

        });

        task.start();
    }

    /**
     * Parental control changes update the lock button; badge changes carry an Integer count for
     * showBadgeCount.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticsEvent) {

            AnalyticsEvent event = (AnalyticsEvent) data;
            if (event.getType() == AnalyticsEvent.PARENTAL_CONTROL_CHANGED) {
                updateParentalControlVisibility(activity);
            } else if (event.getType() == AnalyticsEvent.BADGE_COUNT_CHANGED) {
                int badgeCount = (Integer) event.getData();
                showBadgeCount(badgeCount);
            }
        }
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "";
    }

    /**
     * Sends a screen view with custom dimension 1 holding the folder name.
     */
    private void sendScreenView() {
        com.google.android.gms.analytics.Tracker t = ((AnalyticsApplication) getApplication())
                .getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);

        String folderName = StorageManager.folderName;

        t.setScreenName(getGoogleAnalyticsScreenName());
        t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, folderName)
                .build());

    }

    /**
     * Starts a new analytics session carrying login state in dimension 3, user id in 18 and
     * country in 19; signed out sends "false" and no id.
     */
    private void sendUserDimensions() {
        String active = "false";
        String userID = "";
        if (UserManager.getInstance().getSession().isRegistered()) {
            active = "true";
            userID = String.valueOf(UserManager.getInstance().getSession().getAccount().getToken().getUserId());
        }
        ((AnalyticsApplication) getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER)
                .send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                        .setNewSession()
                        .setCustomDimension(3, active) //active
                        .setCustomDimension(18, userID) //user id
                        .setCustomDimension(19, AppUtils.getCountryCode())
                        .build());
    }

    /**
     * Runs two one-time migrations for a signed-in user: format migration then download state
     * migration, and folder migration then a hard library refresh.
     */
    private void registerObservers() {
        if (UserManager.getInstance().getSession().isRegistered()) {
            OneTimeMigrationUtils.migrateSupportFormat(this,
                    UserManager.getInstance().getSession().getAccount().getUserId(),
                    new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Void>() {
                        @Override
                        public void onResult(Void result) {
                            migrateDownloadState();
                        }
                    });

            OneTimeMigrationUtils.migrateMetaFolders(this,
                    UserManager.getInstance().getSession().getAccount().getUserId(),
                    new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Void>() {
                        @Override
                        public void onResult(Void result) {
                            updateFragmentState(true, false);
                        }
                    });
        }
    }

    /**
     * Registers for push: a stored registration for the current app version is reused, otherwise a
     * new one is requested in the background; either path sends it to the server with the user's
     * token.
     */
    private class GcmRegistrar {

        private String registrationId;
        private com.google.android.gms.gcm.GoogleCloudMessaging gcmInstance;
        private Activity activity;

        public GcmRegistrar(Activity activity) {
            this.activity = activity;
        }

        private void register() {
            if (!checkPlayServices() && !UserManager.getInstance().getSession().isRegistered()) {
                return;
            }
            gcmInstance = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(activity);

            registrationId = getRegistrationId(getApplicationContext());
            Log.d("melnevexNoti", "" + registrationId);
            if (registrationId.isEmpty()) {
                registerInBackground();
            } else {
                onRegistered(registrationId);
            }
        }

        /**
         * 0 is ConnectionResult.SUCCESS. A resolvable error shows the Play services dialog with
         * request code 9000; an unsupported device finishes the activity.
         */
        private boolean checkPlayServices() {
            com.google.android.gms.common.GoogleApiAvailability googleAPI = com.google.android.gms.common.GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(FragmentTabs.this);
            if (result != 0) {
                if (googleAPI.isUserResolvableError(result)) {
                    googleAPI.getErrorDialog(FragmentTabs.this, result,
                            9000).show();
                } else {
                    Log.i("MelnevexGCM", "This device is not supported.");
                    finish();
                }
                return false;
            }
            return true;
        }

        /**
         * A stored id is valid only for the versionCode it was saved with; the MIN_VALUE default
         * makes a missing version never match.
         */
        private String getRegistrationId(Context context) {
            final SharedPreferences prefs = DateFormatter.getGcmPreferences(context);
            String registrationId = prefs.getString("registration_id", "");
            if (registrationId.isEmpty()) {
                Log.i("MelnevexGCM", "Registration not found.");
                return "";
            }

            int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
                Log.i("MelnevexGCM", "App version changed.");
                return "";
            }
            return registrationId;
        }

        /**
         * versionCode of the installed package; a missing package throws RuntimeException.
         */
        private int getAppVersion(Context context) {
            try {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                return packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException("Could not get package name: " + e);
            }
        }

        private void onRegistered(String registrationId) {
            sendRegistrationToServer(registrationId);
        }

        /**
         * Registers, sends to the server and stores with the app version; an IOException is logged
         * and nothing is stored.
         */
        private void registerInBackground() {

            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    String msg = "";
                    try {
                        if (gcmInstance == null) {
                            gcmInstance = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(FragmentTabs.this);
                        }
                        registrationId = gcmInstance.register("YOUR_GCM_SENDER_ID");
                        msg = "Device registered, registration ID=" + registrationId;
                        onRegistered(registrationId);
                        storeRegistrationId(FragmentTabs.this, registrationId);
                    } catch (IOException ex) {
                        msg = "Error :" + ex.getMessage();
                    }
                    Log.d("gcm", "" + msg);
                    return msg;
                }

                @Override
                protected void onPostExecute(String msg) {
                    onRegisterResult(msg);
                }

                protected void onRegisterResult(String registrationId) {
                }

            }.execute(null, null, null);
        }

        /**
         * Stores the id with the versionCode so getRegistrationId drops it after an app update.
         */
        private void storeRegistrationId(Context context, String regId) {
            final SharedPreferences prefs = DateFormatter.getGcmPreferences(context);
            int appVersion = getAppVersion(context);
            Log.i("MelnevexGCM", "Saving regId on app version " + appVersion);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("registration_id", regId);
            editor.putInt("appVersion", appVersion);
            editor.apply();
        }

        /**
         * Creates a push profile when missing; user id -1 or 0 means no signed-in account, and
         * nothing is sent.
         */
        private void sendRegistrationToServer(final String registrationId) {

            if (UserManager.getInstance().getSession().getAccount().getPushProfile() == null) {
                final PushProfile pushProfile = new PushProfile(registrationId);
                UserManager.getInstance().getSession().getAccount().setPushProfile(pushProfile);
            }

            final AuthToken authToken = UserManager.getInstance().getSession().getAccount().getToken();

            if (authToken.getUserId() == -1 || authToken.getUserId() == 0) {
                return;
            }

            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest reqObj = UserManager.getInstance().getRestClient().getSessionService()
                    .deviceTokenRequest(authToken, registrationId,
                            MelnevexConfig.getInstance().getAppcode());
            spiceManager.execute(reqObj, new RequestCallback() {

                @Override
                public void onRequestSuccess(Object result) {
                    saveRegistrationDate((StatusResponse) result);
                }

                // On success the profile gets the device token and a dd-MM-yyyy date, and the
                // token is written to token.ob.
                public void saveRegistrationDate(StatusResponse registrationPost) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    PushProfile push = UserManager.getInstance().getSession().getAccount().getPushProfile();
                    if (push == null)
                        return;
                    push.setDeviceToken(registrationId);
                    String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
                    push.setRegisterDate(currentDateandTime);
                    FileUtils.writeFile(new File(getFilesDir(),
                                    "token.ob"),
                            UserManager.getInstance().getSession().getAccount().getToken().toString().getBytes());
                }

                @Override
                public void onRequestFail(ServiceError errorResponse) {
                }
            });
        }
    }
}
