package melnevex.libv3.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.analytic.ScreenInfo;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.request.AppSession;
import melnevex.lib.ookbeeme.service.ErrorResponse;
import melnevex.lib.ookbeeme.service.MelnevexMeServiceClient;
import melnevex.lib.ookbeeme.service.PushProfile;
import melnevex.lib.ookbeeme.service.RegistrationResult;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.AppUtils;
import melnevex.lib.DateFormatter;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.lib.v3.utils.BaseLibraryUtils;
import melnevex.lib.v3.utils.FileUtils;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.dialog.PurchaseCartFragment;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.utilities.LibraryDownloadUtils;
import melnevex.libv3.utilities.OneTimeMigrationUtils;

public class FragmentTabs extends ObAppCompatActivity implements Observer {

    public final static int REQUEST_CODE = 1122;

    public final static int TAB_FIRST = 0;
    public final static int TAB_SECOND = 1;
    public final static int TAB_THIRD = 2;

    public static FragmentActivity activity = null;
    private static ImageView backButtonView;
    private static ImageView avatarImage;
    private static TextView titleText;
    private static TextView subtitleText;
    public static boolean featureFlagG;
    public static boolean featureFlagI;
    public static boolean featureFlagJ;
    public static boolean featureFlagK;
    public static boolean featureFlagL;
    public static boolean featureFlagM;
    public static boolean featureFlagN;
    public TabSwitcher currentTabFragment;
    private LinearLayout contentLayout;
    private GcmRegistrar gcmRegistrar;
    private Handler handler = new Handler();
    private boolean isFlagAK = true;
    private ListView listView;
    private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    private DrawerMenu analyticsTracker;
    private Drawable previousBackground = null;
    private int headerColor = 0xFF666666;
    private List<ScreenInfo> trackingParams = new ArrayList<>();

    /**
     * The registrar is created lazily and reused on later calls.
     */
    private GcmRegistrar getGcmRegistrar() {
        if (gcmRegistrar == null) {
            gcmRegistrar = new GcmRegistrar(this);
        }
        return gcmRegistrar;
    }

    /**
     * A tab counts as shown only when it is the current tab and its fragment is also attached
     * under that tag.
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

    private void decrementBadgeCount() {
        String strBadgeCount = analyticsTracker.getTicketText();

        // Integer.parseInt throws NumberFormatException if the ticket text is empty or not a
        // number.
        int badgeCount = (Integer.parseInt(strBadgeCount));
        badgeCount--;
        // Example: a badge text of "3" becomes "2", and the menu adapter is refreshed to show it.
        strBadgeCount = "" + badgeCount;
        analyticsTracker.setTicketText(strBadgeCount);
        analyticsTracker.refreshMenuAdapter();
    }

    private void setHeaderColor(int color) {
        // Layered and transition backgrounds are built only on API 11 and above.
        if (Build.VERSION.SDK_INT >= 11) {
            Drawable cd = new ColorDrawable(color);

            Resources res = getResources();
            int resHeader = R.drawable.aI;
            Drawable resHeaderDrawable = res.getDrawable(resHeader);
            Drawable[] layersArray = {cd, resHeaderDrawable};

            LayerDrawable headerBackgroundLayerDrawable = new LayerDrawable(layersArray);
            if (previousBackground == null) {
                // On API levels below 17 the drawable gets the activity's drawableCallback, so
                // that it can invalidate itself while it draws and animates.
                if (Build.VERSION.SDK_INT < 17) {
                    headerBackgroundLayerDrawable.setCallback(drawableCallback);
                }
            } else {
                // Cross-fades from the previous header drawable to the new one over 200 ms instead
                // of switching at once.
                TransitionDrawable nextBackground = new TransitionDrawable(new Drawable[]{previousBackground, headerBackgroundLayerDrawable});
                if (Build.VERSION.SDK_INT < 17) {
                    nextBackground.setCallback(drawableCallback);
                }
                nextBackground.startTransition(200);
            }
            // The new layered drawable, not the transition, is kept as the starting point for the
            // next colour change.
            previousBackground = headerBackgroundLayerDrawable;
        }
        // The colour is recorded on every API level, even where no drawable is built.
        headerColor = color;
    }

    private void handleResult(int messageType, Object obj) {
        // Type 0 carries an error text for the dialog, and type 1 carries a payment result URI.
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
            // The redirect URI's "result" query parameter decides the outcome. Any value
            // containing "success" counts as a successful purchase.
            if (status.contains("success")) {
                onPurchaseSuccess(paymentMethod, invoice);
                // The purchase cart dialog is dismissed on success and on failure alike.
                PurchaseCartFragment purchaseCartFragment = PurchaseCartFragment.getInstance();
                DialogUtils.dismissFragment(purchaseCartFragment, true);
            } else {
                PurchaseCartFragment purchaseCartFragment = PurchaseCartFragment.getInstance();
                DialogUtils.dismissFragment(purchaseCartFragment, true);
                // When the "message" parameter is missing or empty, only the generic failure text
                // is shown.
                if (!TextUtils.isEmpty(errorMessage))
                    Toast.makeText(this, "Transaction Fail : " + errorMessage, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(this, "Transaction Fail", Toast.LENGTH_LONG).show();
            }
        }
    }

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
     * Returns true exactly once per install for this activity's preferences. The flag is written
     * on that first call, so later calls return false.
     */
    private boolean isFirstRun() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean ranBefore = prefs.getBoolean("RanBefore", false);
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("RanBefore", true);
            // apply() writes in the background, so the return value comes from the value read
            // before the write.
            editor.apply();
        }

        return !ranBefore;
    }

    public static QuickReturnFooter getSharedInstance() {
        return QuickReturnFooter.getInstance();
    }

    /**
     * Known error texts are mapped to user-facing messages. Any other text leaves the message
     * empty, and that empty string is still passed to highlightText().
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
     * Each call starts from an empty trackingParams list. Paths without "?" are tracked with no
     * page name or title, and a single query pair gives a name and title with an empty parameter
     * list.
     */
    private void trackPage(String path) {
        if (path == null || path.isEmpty())
            return;

        trackingParams.clear();
        if (path.contains("?")) {
            if (path.contains("&")) {
                ScreenInfo screenInfo = parseQuery(path);
                parseParams(path);
                getTracker().trackScreen(path, screenInfo.getPageName(), screenInfo.getPageTitle(), trackingParams);
            } else {
                ScreenInfo screenInfo = parseQuery(path);
                List<ScreenInfo> screenInfoList = new ArrayList<>();
                getTracker().trackScreen(path, screenInfo.getPageName(), screenInfo.getPageTitle(), screenInfoList);
            }
        } else {
            List<ScreenInfo> screenInfos = new ArrayList<>();
            getTracker().trackScreen(path, null, null, screenInfos);
        }
    }

    /**
     * Recurses once per "&", adding one ScreenInfo for each pair that follows. Example:
     * "a?x=1&y=2&z=3" adds entries for "y=2&z=3" and then "z=3".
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
     * Everything after the first "?" is parsed as the first key=value pair.
     */
    private ScreenInfo parseQuery(String path) {
        int indexOf = path.indexOf("?");
        String params = path.substring(indexOf + 1);
        return parseParam(params, "=");
    }

    /**
     * An empty or null input gives a ScreenInfo with no name or title set.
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

    private void setupLibraryListener() {
        LibraryDownloadUtils.initialize(activity);
        LibraryDownloadUtils.setFragmentActivity(this, new BaseLibraryUtils.LibraryUtilsListener() {
            @Override
            public void onDeleteBookSuccess() {
                // No UI update is posted once the activity is finishing, and any exception from
                // posting it is ignored.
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
                // Clears the pin key and the item code entries from the current user's preferences
                // for the deleted item.
                android.content.SharedPreferences pref = DateFormatter.getUserPreferences(activity, UserManager.getInstance().getSession().getAccount().getUserId());
                pref.edit().remove(target.getPinKeyCode()).apply();
                pref.edit().remove(target.getCode()).apply();

                OrmUserLibraryDatabaseManager libDB = OrmUserLibraryDatabaseManager.getInstance(FragmentTabs.this, UserManager.getInstance().getSession().getAccount().getUserId());
                UserLibraryInfo info = libDB.getUserLibraryInfo(target.getCode());
                if (info != null) {
                    // The download-complete flag is cleared only for items that have a library
                    // record and are currently marked complete.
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
     * Runs only for a logged-in user, and only until the migration flag has been set.
     */
    private void migrateDownloadState() {

        if (!UserManager.getInstance().getSession().isLoggedIn()) {
            return;
        }

        if (ApplicationSetting.isMigrateDownloadCompleteMelnevex(this)) {
            return;
        }

        com.b.a.a_2<Void> task = new com.b.a.a_2<>();

        task.setActionInBackground(new com.b.a.a_2.a_3() {
            @Override
            public Object doAsync() {
                List<String> mags = (List<String>) AppSession.getInstance().getStorage().getDownloadedItems(ContentType.MAGAZINE.getIntValue()).getResult().getValue();
                List<String> comics = (List<String>) AppSession.getInstance().getStorage().getDownloadedItems(ContentType.BOOK.getIntValue()).getResult().getValue();
                List<String> audios = (List<String>) AppSession.getInstance().getStorage().getDownloadedItems(ContentType.AUDIO.getIntValue()).getResult().getValue();

                // Null lists for a content type are skipped, so one missing type does not stop the
                // others.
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
                    // Codes that have no library record are skipped and are not marked as
                    // downloaded.
                    if (info == null) {
                        continue;
                    }
                    SharedPreferenceUtils.setDownloadComplete(
                            FragmentTabs.this, info.getIssueCode(), info.getActiveFormat(), true);
                }

                // The flag is set only after every code has been processed, so an exception before
                // this line leaves the migration to run again.
                ApplicationSetting.setMigrateDownloadCompleteMelnevexAlready(FragmentTabs.this);

                return null;
            }
        });

        task.setActionOnResult(new com.b.a.a_2.c_2() {

            @Override
            public void onResult(Object result) {
                // The screen state is refreshed after the background work finishes.
                ScreenHolder.getInstance().getScreen().updateFragmentState(true, false);
            }

        });

        task.start();
    }

    /**
     * Only AnalyticsEvent payloads are handled, and other observed data is ignored.
     * BADGE_COUNT_CHANGED expects an Integer in its data.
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

    private void sendScreenView() {
        com.google.android.gms.analytics.h_2 t = ((AnalyticsApplication) getApplication())
                .getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);

        String folderName = StorageManager.folderName;

        t.b(getGoogleAnalyticsScreenName());
        t.a(new com.google.android.gms.analytics.d_2.f_2()
                .a(1, folderName)
                .a());

    }

    /**
     * Sends "false" and an empty user ID when nobody is logged in.
     */
    private void sendUserDimensions() {
        String active = "false";
        String userID = "";
        if (UserManager.getInstance().getSession().isLoggedIn()) {
            active = "true";
            userID = String.valueOf(UserManager.getInstance().getSession().getAccount().getAuthToken().getUserId());
        }
        ((AnalyticsApplication) getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER)
                .a(new com.google.android.gms.analytics.d_2.f_2()
                        .b()
                        .a(3, active) //active
                        .a(18, userID) //user id
                        .a(19, AppUtils.getCountryCode())
                        .a());
    }

    /**
     * Both one-time migrations run only for a logged-in user. Download state migration is chained
     * to finish only after the support format migration reports back.
     */
    private void registerObservers() {
        if (UserManager.getInstance().getSession().isLoggedIn()) {
            OneTimeMigrationUtils.migrateSupportFormat(this,
                    UserManager.getInstance().getSession().getAccount().getUserId(),
                    new com.b.a.a_2.c_2<Void>() {
                        @Override
                        public void onResult(Void result) {
                            migrateDownloadState();
                        }
                    });

            OneTimeMigrationUtils.migrateMetaFolders(this,
                    UserManager.getInstance().getSession().getAccount().getUserId(),
                    new com.b.a.a_2.c_2<Void>() {
                        @Override
                        public void onResult(Void result) {
                            updateFragmentState(true, false);
                        }
                    });
        }
    }

    private class GcmRegistrar {

        private String registrationId;
        private com.google.android.gms.gcm.c_2 gcmInstance;
        private Activity activity;

        public GcmRegistrar(Activity activity) {
            this.activity = activity;
        }

        /**
         * When a valid stored ID exists it is sent to the server again, and otherwise a new one is
         * requested in the background.
         */
        private void register() {
            if (!checkPlayServices() && !UserManager.getInstance().getSession().isLoggedIn()) {
                return;
            }
            gcmInstance = com.google.android.gms.gcm.c_2.a(activity);

            registrationId = getRegistrationId(getApplicationContext());
            Log.d("melnevexNoti", "" + registrationId);
            if (registrationId.isEmpty()) {
                registerInBackground();
            } else {
                onRegistered(registrationId);
            }
        }

        /**
         * A result of 0 means Play Services is available. A recoverable error shows the system
         * dialog with request code 9000, and an unrecoverable one finishes the activity.
         */
        private boolean checkPlayServices() {
            com.google.android.gms.common.c_2 googleAPI = com.google.android.gms.common.c_2.a();
            int result = googleAPI.a(FragmentTabs.this);
            if (result != 0) {
                if (googleAPI.a(result)) {
                    googleAPI.a(FragmentTabs.this, result,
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
         * Returns an empty string rather than null when nothing usable is stored, so callers can
         * test with isEmpty() alone.
         */
        private String getRegistrationId(Context context) {
            final SharedPreferences prefs = DateFormatter.getGcmPreferences(context);
            String registrationId = prefs.getString("registration_id", "");
            if (registrationId.isEmpty()) {
                Log.i("MelnevexGCM", "Registration not found.");
                return "";
            }

            // Integer.MIN_VALUE as the default means a stored ID with no saved version never
            // matches a real versionCode, so it is treated as stale.
            int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            // A registration ID stored under another app version is discarded, and an empty string
            // makes register() request a new one.
            if (registeredVersion != currentVersion) {
                Log.i("MelnevexGCM", "App version changed.");
                return "";
            }
            return registrationId;
        }

        /**
         * A missing package name cannot happen for the app's own package, so that case is rethrown
         * as unchecked.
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

        private void registerInBackground() {

            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    String msg = "";
                    try {
                        if (gcmInstance == null) {
                            gcmInstance = com.google.android.gms.gcm.c_2.a(FragmentTabs.this);
                        }
                        registrationId = gcmInstance.a("YOUR_GCM_SENDER_ID");
                        msg = "Device registered, registration ID=" + registrationId;
                        // The server is notified before the ID is stored locally. An IOException
                        // skips both steps.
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
         * The ID and the versionCode are written together, so getRegistrationId() can later check
         * that they match.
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

        private void sendRegistrationToServer(final String registrationId) {

            // A push profile is created only when none exists, so an existing profile object is
            // kept.
            if (UserManager.getInstance().getSession().getAccount().getPushProfile() == null) {
                final PushProfile pushProfile = new PushProfile(registrationId);
                UserManager.getInstance().getSession().getAccount().setPushProfile(pushProfile);
            }

            final AuthToken authToken = UserManager.getInstance().getSession().getAccount().getAuthToken();

            // Both -1 and 0 count as having no usable token id, and in that case no device request
            // is sent.
            if (authToken.getId() == -1 || authToken.getId() == 0) {
                return;
            }

            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest reqObj = ((MelnevexMeServiceClient) UserManager.getInstance().getSession().getServiceClient()).getDeviceService()
                    .registerDevice(authToken, registrationId,
                            MelnevexConfig.getInstance().getAppcode());
            spiceManager.execute(reqObj, new RequestCallback() {

                @Override
                public void onRequestSuccess(Object result) {
                    saveRegistrationDate((RegistrationResult) result);
                }

                // The date is stored as day-month-year, for example "05-11-2023", in the default
                // locale and time zone.
                public void saveRegistrationDate(RegistrationResult registrationPost) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    PushProfile push = UserManager.getInstance().getSession().getAccount().getPushProfile();
                    if (push == null)
                        return;
                    push.setRegistrationId(registrationId);
                    String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
                    push.setRegisteredDate(currentDateandTime);
                    // Writes the account token's string form to "token.ob" in the app's internal
                    // files directory, replacing the file's previous contents.
                    FileUtils.writeFile(new File(getFilesDir(),
                                    "token.ob"),
                            UserManager.getInstance().getSession().getAccount().getToken().toString().getBytes());
                }

                @Override
                public void onRequestFail(ErrorResponse errorResponse) {
                }
            });
        }
    }


}
