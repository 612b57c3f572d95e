package melnevex.libv3.ui.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;

import com.app.AppConfig;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.newrelic.agent.android.NewRelic;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.parse.aq;
import com.parse.az;
import com.parse.ci;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observer;
import melnevex.lib.DateFormatter;
import melnevex.lib.analytic.AnalyticEvents;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.constants.AppConstants;
import melnevex.lib.data.RedeemInfo;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.debug.DebugSettings;
import melnevex.lib.event.RestartEvent;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.BaseRequest;
import melnevex.lib.request.RequestCallback;
import melnevex.lib.request.Result;
import melnevex.lib.ookbeeme.service.account2.ShareInfoResponse;
import melnevex.lib.ookbeeme.service.account2.ShareInfo;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.ServiceCallback;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.services.message.MessageInfo;
import melnevex.lib.runtime.permission.PermissionRequest;
import melnevex.lib.share.ShareHelper;
import melnevex.lib.ui.custom.menu.MenuStrings;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.adapter.facebookshare.PromotionFacebookShareInfo;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.lib.v3.utils.PrefUtils;
import melnevex.libv3.CallReceiver;
import melnevex.libv3.HeadSetReceiver;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.test.AutoDownloadHelper;
import melnevex.libv3.test.AutoDownloadService;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.dialog.PromotionShareDialog;
import melnevex.libv3.ui.base.dialog.SignInDialog;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.utilities.AppResourceUtils;
import melnevex.libv3.utilities.DeepLinkRouter;
import melnevex.libv3.utilities.DeepLinkRouter2;
import melnevex.libv3.utilities.FollowManager;
import melnevex.libv3.utilities.LibraryDownloadUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentTabs extends ObAppCompatActivity implements Observer {

    public static final int REQUEST_CODE = 1122;
    public static final int TAB_FIRST = 0;
    public static final int TAB_SECOND = 1;
    public static final int TAB_THIRD = 2;

    public static FragmentActivity activity;

    private String pendingTypeKey = "n";
    private String pendingId = "0";

    private Runnable pendingDeepLinkRunnable;

    public TabSwitcher currentTabFragment;

    private CallbackManager callbackManager;

    private DrawerMenu drawerMenu;

    private LinearLayout contentLayout;

    private CallReceiver callReceiver;
    private HeadSetReceiver headSetReceiver;


    public static boolean autoLoginFlag;
    public static boolean autoSyncFlag;
    public static boolean notificationSyncFlag;
    public static boolean autoDownloadEnabled = false;

    private int appMessageCount = 0;


    private SignInDialog signInDialog;

    private PromotionShareDialog promotionShareDialog;

    public static boolean featureFlagCapB;
    public static boolean featureFlagCapG;
    public static boolean featureFlagCapD;

    public static boolean featureFlagN;
    public static boolean featureFlagM;
    public static boolean featureFlagZ;
    public static boolean featureFlagQ;

    public static boolean featureFlagG;


    public static boolean featureFlagI;

    public static boolean featureFlagK;

    public static boolean featureFlagL;

    public static String launchUrl;

    private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);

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
        SharedPreferences pref = getPreferences(0);
        // Stage counter stored in activity preferences: 0 means no interstitial has been shown
        // yet, then it moves 3, 5, 7 and stays at 7.
        int dayShow = 0;
        dayShow = pref.getInt("dayShow", dayShow);
        // Any stage not matched below, including 7, waits 7 days without rewriting the counter.
        int numberDate = 7;
        // First display: next one after 3 days, e.g. shown on the 1st, next due on the 4th.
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
        // The due time is the display time plus numberDate days, written in DATE_TIME_FORMAT so
        // showBoostInterstitial can parse it back.
        String boostTime = DateFormatter.formatDatePlusDays(DateFormatter.DATE_TIME_FORMAT, currentDate, numberDate);
        pref.edit().putString("boostTime", boostTime).apply();
        Log.d("boost", "stamp success: " + boostTime + "\nNumber day: " + numberDate);
    }

    private void showBoostInterstitial() {
        SharedPreferences pref = getPreferences(0);
        // With no stored time, the fallback is a fixed past timestamp, so the first check always
        // finds it due.
        String boostTimeStr = pref.getString("boostTime", "24/10/2014 03:52:04");
        Date boostTimeDate = DateFormatter.parseDate(DateFormatter.DATE_TIME_FORMAT, boostTimeStr);
        Date currentDate = Calendar.getInstance().getTime();
        // Shows only once the stored due time is before now; on failure to load, nothing is saved
        // and the next launch tries again.
        boolean show = DateFormatter.isBefore(boostTimeDate, currentDate);
        if (show) {
            Log.d("boost", "current date: " + currentDate.toString());
            Chartboost.showInterstitial("Default");
            // The delegate is set after the show call; the next due time is saved only when a
            // display is reported, using the date captured before showing.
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
     * Login results arrive through callbackManager, so it must exist before any Facebook login
     * starts; each outcome re-enables the dialog's Facebook button so the user can try again.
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

            // Does nothing if no sign-in dialog is open, so a login that finishes after the dialog
            // is gone is dropped.
            public void handleLoginResult(LoginResult authToken) {
                if (signInDialog != null) {
                    signInDialog.setFacebookLoginEnabled(true);
                    signInDialog.onFacebookLoginResult(authToken);
                }
            }
        });
    }

    /**
     * Asks for storage permission when it is missing. Every path returns false, so the restart
     * branch in onCreate is never taken.
     */
    protected boolean checkStoragePermission() {

        PermissionRequest permissionStorage = new PermissionRequest(this,
                getString(R.string.permission_storage_message), PermissionRequest.PERMISSION_STORAGE);
        if (!permissionStorage.isGranted()) {
            permissionStorage.request();
            return false;
        }

        if (!isConfigReady()) {
            return false;
        }

        return false;
    }

    /**
     * Schedules the app's launch intent about 100 ms ahead, then ends the process so the app
     * starts fresh. Any missing piece or exception is only logged and the process keeps running.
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

                    // CLEAR_TOP makes the relaunch land on the launch activity instead of stacking
                    // on old ones.
                    if (mStartActivity != null) {
                        // add the "clear top" flag to the launch intent
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // create a pending intent
                        mPendingIntent = PendingIntent.getActivity(context, 223344,
                                mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);

                        AlarmManager mAlarmManager = (AlarmManager) context
                                .getSystemService(Context.ALARM_SERVICE);

                        // RTC does not wake the device, so a sleeping device restarts only when it
                        // wakes.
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
     * Called by EventBus when a RestartEvent is posted. The subscriber is registered in onCreate.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RestartEvent event) {
        restartApplication(getApplicationContext());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered before anything else, so a RestartEvent posted while the screen is being
        // built is still received.
        EventBus.getDefault().register(this);

        // Facebook must be set up before the layout and any dialog that may start a login.
        initFacebook();

        setContentView(R.layout.activity_fragment_tabs);
        // The static reference points at the newest instance and is used by deep links and redeem
        // callbacks.
        activity = this;
        LibraryDownloadUtils.setFragmentActivity(activity);


        AnalyticEvents.getInstance().addObserver(this);

        DeepLinkRouter2.setListener(deepLinkListener);

        // The follow list is fetched only for a signed-in session when autoSyncFlag is set.
        if (UserManager.getInstance().getSession().isLoggedIn() && autoSyncFlag) {
            FollowManager.getInstance().fetchFollowInfo(spiceManager);
        }

        Chartboost.startWithAppId(this, AppConstants.chartboostAppId, AppConstants.chartboostAppSignature);
        Chartboost.onCreate(this);

        // Preferences are set up before any code below that may read them.
        PrefUtils.init(this);

        MenuStrings.loadLabels(this);


        if (AppConstants.appMode == 0 && checkStoragePermission()) {
            restartApp();
            return;
        }


        if (DebugSettings.BuildMode.getBuildMode(this) == 0) {
            Toast.makeText(this, "Disable Crashlytic Version. " + getApplicationContext().getPackageName(), Toast.LENGTH_SHORT).show();
        }

        setupLibraryListener();

        AppResourceUtils.initContext(getApplicationContext());

        headSetReceiver = new HeadSetReceiver();
        callReceiver = new CallReceiver();

        // When the activity was only brought to front, setup stops here. Tabs, drawer and deep
        // links are not handled on this path.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Activity was brought to front instead of being created: go back to the last viewed screen
            super.onBackPressed();
            return;
        }

        ObServiceContext.getInstance().createInstance(this);
        FollowManager.getInstance().setActivity(this);

        ScreenHolder.getInstance().setScreen(mainScreen);

        if (!AppConstants.newRelicToken.isEmpty()) {
            NewRelic.withApplicationToken(AppConstants.newRelicToken).start(this.getApplication());
        }

        boolean trialMode = AppConstants.trialMode;
        // Phones are locked to portrait and tablets keep free rotation; AppConfig.tabletLayout
        // records which case applies for other screens.
        if (isTablet(this)) {
            AppConfig.tabletLayout = true;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            AppConfig.tabletLayout = false;
        }

        loadFeatureFlags();

        if (autoDownloadEnabled) {
            AutoDownloadHelper.startServiceInstance(activity);
        }

        initDrawer();


        setupTabs();


        showBackButton();

        showPendingDialog();


        // A forced login hides the drawer's conditional items and clears the flag so the prompt is
        // shown once. It returns early, so the launch deep link is not handled on this path.
        if (AppConfig.loginRequired) {
            drawerMenu.hideConditionalItems();
            AppConfig.loginRequired = false;
            showLoginDialog(true);
            return;
        } else {
            if (UserManager.getInstance().getSession().isLoggedIn()) {

                boolean isEmpty = org.springframework.util.CollectionUtils.a(OrmUserLibraryDatabaseManager.getInstance(getApplicationContext(), UserManager.getInstance()
                        .getSession().getAccount().getUserKey()).getAllUserLibraryInfoItems(false, ApplicationSetting.isEnableParentalControl(getApplicationContext())));
                // Only a user with at least one library item gets the full drawer and, when
                // featureFlagQ is set, the library notice.
                if (!isEmpty) {
                    drawerMenu.updateItemVisibility();
                    if (featureFlagQ) {
                        String menuString = getResources().getString(R.string.library_notice_title);
                        String title = getResources().getString(R.string.library_notice_message);
                        handleMenuAction(menuString, title);
                    }
                }
            } else {
                drawerMenu.hideConditionalItems();
            }
        }

        // Runs after the login check, so a redeem link can set pendingDeepLinkRunnable for after
        // sign-in.
        handleDeepLink(getIntent());

        if (autoDownloadEnabled) {
            AutoDownloadHelper.dispatchServiceAction(activity, AutoDownloadService.ServiceAction.DO_AUTODOWNLOAD_CHECKER);
        }

        // Size setup runs only once storage is granted; otherwise a permission request is made and
        // setup stops.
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
     * Returns true only when storage access is already granted; otherwise it starts a request and
     * returns false at once.
     */
    protected boolean hasStoragePermission() {
        PermissionRequest permissionStorage = new PermissionRequest(this,
                getString(R.string.permission_storage_message), PermissionRequest.PERMISSION_STORAGE);
        if (!permissionStorage.isGranted()) {
            permissionStorage.request();
            return false;
        }
        return true;
    }

    private boolean isDeepLinkScheme(String scheme, Intent intent) {
        // Null-safe: false for a null intent, missing data or missing scheme. The scheme check is
        // case-sensitive.
        return intent != null && intent.getData() != null && intent.getData().getScheme() != null && intent.getData().getScheme().equals(scheme);
    }

    private void handleDeepLink(final Intent intent) {

        // Only URIs using the app's own scheme are handled; others are ignored.
        if (isDeepLinkScheme(activity.getResources().getString(R.string.deep_link_scheme), intent)) {
            final Uri uri = intent.getData();
            trackPage(uri.toString());
            String scheme = uri.getScheme();
            String host = uri.getHost();

            List<String> params = uri.getPathSegments();


            // "navigate" links need both url and hint query parameters; without them nothing
            // happens.
            if (TextUtils.equals(host, "navigate")) {
                if (uri.getQueryParameter("url") != null && uri.getQueryParameter("hint") != null) {
                    DeepLinkRouter.handleUri(uri.toString(), this);
                }
            } else if (TextUtils.equals(host, "u")) {

                // A "u" link with no path segments does nothing.
                if (params.size() > 0) {
                    // Redeem links need a signed-in user; run the link after login
                    if (uri.toString().contains("://u/r/") && !UserManager.getInstance().getSession().isLoggedIn()) {
                        showLoginDialog(false);
                        // Kept until login succeeds. A later redeem link replaces an earlier one.
                        pendingDeepLinkRunnable = new Runnable() {
                            @Override
                            public void run() {
                                DeepLinkRouter2.navigate(uri.toString(), null, 0, activity, spiceManager, 0, false);
                            }
                        };
                    } else {
                        DeepLinkRouter2.navigate(uri.toString(), null, 0, activity, spiceManager, 0, false);
                    }
                }

            } else {
                // The first path segment selects the content type, and links with no segments are
                // treated as magazine.
                if (params.size() > 0) {
                    DeepLinkRouter2.navigate(uri.toString(), null, 0, activity, spiceManager, ContentType.parseType(params.get(0)).getIntValue(), false);
                } else {
                    DeepLinkRouter2.navigate(uri.toString(), null, 0, activity, spiceManager, ContentType.MAGAZINE.getIntValue(), false);
                }
            }
        }
    }


    private void showPromotionShareDialog(final String promotionId, final boolean isLogedIn) {


        // A null or empty id shows nothing. A non-numeric id makes parseInt below throw.
        if (promotionId == null || promotionId.isEmpty()) {
            return;
        }

        // A visible share dialog is closed before a new one is loaded, so only one is on screen.
        if (promotionShareDialog != null) {
            if (promotionShareDialog.isVisible()) {
                DialogUtils.dismissDialog(this, promotionShareDialog.getDialog());
            }
        }

        final MessageDialogHelper dialog = new MessageDialogHelper(this);

        // Signed-out users are sent as user id 0.
        final int currentUserId = UserManager.getInstance().getSession().isLoggedIn() ? UserManager.getInstance().getSession().getAccount().getUserInfo().getUserId() : 0;


        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest promotionShareRequest = UserManager.getInstance().getRestClient().getAccountService().getPromotionShareRequest(
                AppConstants.appCode,
                currentUserId,
                UserManager.getInstance().getSession().getAccount().getUserInfo().getAccessToken(),
                Integer.parseInt(promotionId));

        dialog.show(false, getResources().getString(R.string.loading));
        spiceManager.execute(promotionShareRequest, new ServiceCallback() {
            @Override
            public void onRequestSuccess(Object result) {
                // The loading dialog is hidden in both outcomes; a failure is only logged.
                showShareDialog((ShareInfoResponse) result);
            }

            @Override
            public void onRequestFail(ServiceError error) {

                dialog.hide();
                Log.i("MelnevexGCM", error.toString());
            }


            public void showShareDialog(final ShareInfoResponse shareInfo) {

                dialog.hide();

                promotionShareDialog = new PromotionShareDialog(shareInfo.getData(), promotionId, FragmentTabs.this, shareListener, isLogedIn);
                promotionShareDialog.show(getSupportFragmentManager(), "PROMOTIONSHAREBOOKDIALOG__DIALOG_FRAGMENT_TAG");


            }
        });
    }

    private void redeemPromotionCode(String email, final String promotionCode, String msg) {


        final MessageDialogHelper dialog = new MessageDialogHelper(FragmentTabs.this);
        // A null email becomes empty, giving a payload like "1.0;;CODE".
        if (email == null) {
            email = "";
        }

        if (promotionCode == null || promotionCode.isEmpty()) {
            Toast.makeText(this, "Invalid promotionCode", Toast.LENGTH_SHORT).show();
            return;
        }

        String payload = "1.0;" + email + ";" + promotionCode;


        BaseRequest<RedeemInfo> request = AppSession.getInstance().getApiClient().redeem(payload, "", msg);
        request.setCallback(new RequestCallback<RedeemInfo>() {
            @Override
            public void onStart() {
                dialog.show(false, getResources().getString(R.string.loading));
            }

            @Override
            public void onResult(final Result<RedeemInfo> result) {
                dialog.hide();
                if (result.isSuccess()) {
                    final RedeemInfo resultType = result.getData();
                    if (resultType.isSuccess()) {
                        // After a successful redeem the current screen is refreshed and
                        // AppConfig.redeemCompleted is set for other screens.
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
                        AppConfig.redeemCompleted = true;
                    } else {
                        Toast.makeText(FragmentTabs.this, resultType.getMessage(), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(FragmentTabs.this, result.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        request.execute(this);
        Toast.makeText(FragmentTabs.this, "Sending...", Toast.LENGTH_SHORT).show();
    }


    private void sharePromotionOnFacebook(final ShareInfo shareInfo, final String promotionCode) {
        // Assumes promotionShareDialog was created, because it closes that dialog first.
        DialogUtils.dismissDialog(this, promotionShareDialog.getDialog());

        PromotionFacebookShareInfo shareInfoUI = new PromotionFacebookShareInfo(shareInfo);

        // The share must succeed before the promotion code is redeemed; cancel does nothing and
        // errors show a toast.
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


                        redeemPromotionCode("", promotionCode, "Redeem");


                    }
                });

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see the newest link, not the one that started the
        // activity.
        setIntent(intent);
        handleDeepLink(intent);
    }

    private void syncParseInstallation() {
        // Skipped only when an id or key is set but empty; a null value still lets the sync run.
        if ((AppConstants.parseAppId != null && AppConstants.parseAppId.isEmpty()) || (AppConstants.parseClientKey != null && AppConstants.parseClientKey.isEmpty())) {
            return;
        }

        String deviceId = AppConstants.deviceId;
        az.c().a("deviceId", deviceId);
        az.c().a("appCode", AppConstants.appCode);
        if (UserManager.getInstance().getSession().isLoggedIn()) {
            az.c().a("userId", String.valueOf(UserManager.getInstance().getSession().getAccount().getUserInfo().getUserId()));
            Log.d("gcm", "user id : " + String.valueOf(UserManager.getInstance().getSession().getAccount().getUserInfo().getUserId()));
        } else {
            Log.d("gcm", "signout ueser");
            // Signed-out devices are stored with user id "0", so old user ids do not stay on the
            // installation.
            az.c().a("userId", "0");
        }

        Log.d("gcm", "device id : " + deviceId);
        az.c().a(new ci() {
            @Override
            public void a(aq error) {
                if (error == null) {
                    Log.d("gcm", "save parse complete");

                } else {
                    Log.d("gcm", "save parse fail ");
                }
            }
        });

    }

    private void showPendingNotifications() {

        if (autoLoginFlag) {
            List<MessageInfo> offlineMessages = loadOfflineMessages(true);
            // Only the first offline message's id is sent, used as the starting point for the
            // message count.
            if (offlineMessages.size() > 0) {
                requestAppMessageCount(offlineMessages.get(0).getId());
            }


            fetchMessages();

            if (UserManager.getInstance().getSession().isLoggedIn()) {
                List<MessageInfo> offlineUserMessages = loadOfflineMessages(false);
                if (offlineUserMessages.size() > 0) {
                    requestUserMessageCount(offlineUserMessages.get(0).getId());
                }
            }
        }


        // Notifications load only for a signed-in user, 25 at a time from the pending type and id.
        if (notificationSyncFlag) {
            if (UserManager.getInstance().getSession().isLoggedIn()) {
                loadNotifications(pendingTypeKey, pendingId, 25);
            }
        }

    }
}
