package melnevex.libv3.ui.base;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.appconfig.AppConfig;
import com.chartboost.sdk.Chartboost;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.io.File;
import java.util.Observer;
import melnevex.lib.AppUtils;
import melnevex.lib.DateFormatter;
import melnevex.lib.DownloadQueue;
import melnevex.lib.MagazineManager;
import melnevex.lib.analytic.AnalyticEvents;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.dialog.ItemListDialog;
import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.ProfileResponse;
import melnevex.lib.request.AccountApiClient;
import melnevex.lib.request.AppSession;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ui.dialog.ResetDialog;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.lib.v3.utils.FileUtils;
import melnevex.libv3.R;
import melnevex.libv3.test.AutoDownloadHelper;
import melnevex.libv3.test.AutoDownloadService;
import melnevex.libv3.ui.base.dialog.ForgotPasswordDialog;
import melnevex.libv3.ui.base.dialog.RedeemCodeDialog2;
import melnevex.libv3.ui.base.dialog.SignInDialog;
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
import melnevex.libv3.utilities.AppResourceUtils;
import melnevex.libv3.utilities.FollowManager;

// Main tabbed activity: tab and drawer setup, back-press handling, sign-in and logout flows,
// and the dialogs it opens.
public class FragmentTabs extends ObAppCompatActivity implements Observer {

    public TabSwitcher currentTabFragment;

    public static boolean featureFlagCapA;
    public static boolean featureFlagCapB;
    public static boolean featureFlagCapC;
    public static boolean featureFlagCapD;
    public static boolean featureFlagCapE;
    public static boolean featureFlagCapF;
    public static boolean featureFlagCapG;
    public static boolean featureFlagCapH;
    public static boolean featureFlagCapI;
    public static boolean featureFlagCapJ;
    public static boolean featureFlagCapK;
    public static boolean featureFlagCapL;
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
    public static boolean featureFlagS;
    public static boolean featureFlagT;
    public static boolean featureFlagU;
    public static boolean featureFlagV;
    public static boolean autoLoginFlag;
    public static boolean autoSyncFlag;
    public static boolean featureFlagZ;
    private static boolean analyticsTracking = false;
    public static boolean autoDownloadEnabled = false;

    public static final int REQUEST_CODE = 1122;
    private static ImageView headerImageView;
    private static ImageView avatarImage;
    private static String currentTitle = "";

    public static final int TAB_FIRST = 0;
    public static final int TAB_SECOND = 1;
    public static final int TAB_THIRD = 2;

    private DrawerMenu analyticsTracker;

    private ImageButton parentalControlButton;

    public static FragmentActivity activity;

    /**
     * This is fifteen minutes: 15 × 60 × 1000 = 900000 ms.
     */
    private long refreshIntervalMillis = 900000L;
    private Handler handler = new Handler();
    private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * The update is posted to the UI thread through the static activity, so it must be set before
     * this is called.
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


    private ListView listView;
    private DrawerLayout drawerLayout;
    private SignInDialog signInDialog;

    private boolean backPressedOnce = false;

    /**
     * This does nothing unless featureFlagCapL is set and the shared instance has a footer view.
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
     * Tabs are added in a fixed order: library and shelf, the shops, promotion, book tabs,
     * following, category, browse, then media, which is always last. That order is the tab index
     * order that TAB_FIRST through TAB_THIRD refer to. Each flag also toggles its drawer item
     * through its numeric menu id.
     */
    private void setupTabs() {

        // Signed-in users see all drawer items. Guests have the conditional items hidden.
        if (UserManager.getInstance().getSession().isSignedIn()) {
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

            // A style value of 0 selects the dedicated fragment. Any other value uses the shared
            // ShopStandFragment.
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


        // Unlike the blocks above, flags K, L and M never hide their menu item when off. Items
        // 99047, 99048 and 99049 keep whatever state they had.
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

            // This tab reads novelShopStyle, the same style value as the novel shop, so both
            // switch to ShopStandFragment together.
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



        currentTabFragment.addTab(getResources().getString(R.string.tabMedia), MediaTabsFragment.class, null);



    }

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

    public static boolean isTablet2(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isSmallScreen(Context context) {
        return context.getResources().getBoolean(R.bool.isSmallScreen);
    }


    /**
     * Storage is cleared on the calling thread. Reopening storage, resetting the account state,
     * deleting the token files and installing a Guest session happen later on the UI thread, so
     * callers cannot assume the guest session exists when this returns.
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

                // Credentials are persisted in three files: user.txt and token.txt in the primary
                // app dir, and token.ob in internal files. All three must go so a restart cannot
                // restore the old user. File.delete is a no-op when a file is absent.
                File userFile = new File(StorageManager.getPrimaryAppDir(), "user.txt");
                userFile.delete();
                File tokenFile = new File(StorageManager.getPrimaryAppDir(), "token.txt");
                tokenFile.delete();
                File tokenFile2 = new File(getFilesDir(), "token.ob");
                tokenFile2.delete();


                // The session is replaced by a Guest user with an empty token. The trailing false
                // is passed as shown.
                UserManager.getInstance().setUser(new UserSession("Guest"), new AuthToken(), false);
            }
        });
    }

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

    @Override
    public void onBackPressed() {
        // Chartboost gets the first chance at a back press. When it consumes it, for example to
        // close an interstitial, the drawer, tab and exit handling below is skipped entirely.
        if (Chartboost.onBackPressed()) {
            return;
        }
        if (FragmentTabs.autoDownloadEnabled) {
            AutoDownloadHelper.dispatchServiceAction(FragmentTabs.activity, AutoDownloadService.ServiceAction.DOWNLOADER_PROGRESS_UPDATE);
        }

        // An open drawer takes priority over everything else. Closing it uses up the press, so a
        // press with the drawer open never pops the back stack and never starts the exit
        // countdown.
        if (drawerLayout.j(listView)) {
            drawerLayout.closeDrawers();
        } else {

            FragmentManager fm = getSupportFragmentManager();


            // The shelf tabs can consume a back press only while signed in. Tabs are looked up by
            // their title string as the fragment tag, so renaming a tab title changes which
            // fragment is found here.
            if (getCurrentTabTag().equals(getResources().getString(R.string.tabMyShelf)) && UserManager.getInstance().getSession().isSignedIn()) {
                Fragment fragment = fm.findFragmentByTag(getResources().getString(R.string.tabMyShelf));
                if (fragment != null) {
                    if (((MyShelfTab) fragment).consumeBackPress()) {
                        return;
                    }

                }
            }


            if (getCurrentTabTag().equals(getResources().getString(R.string.tabLibrary)) && UserManager.getInstance().getSession().isSignedIn()) {
                Fragment fragment = fm.findFragmentByTag(getResources().getString(R.string.tabLibrary));
                if (fragment != null) {
                    if (((LibraryShelfFragment) fragment).consumeBackPress()) {
                        return;
                    }

                }
            }

            // When AppConfig.featureFlagA is set, the browse tab never intercepts back. When it is
            // not set and hasMoreItems reports true, the press is treated as consumed.
            if (getCurrentTabTag().equals(getResources().getString(R.string.tabBrowse)) && !AppConfig.featureFlagA) {
                Fragment fragment = fm.findFragmentByTag(getResources().getString(R.string.tabBrowse));
                if (fragment != null) {
                    if (((BrowseFragment) fragment).hasMoreItems()) {
                        return;
                    }
                }
            }


            // The title is popped before the back-stack check, so it is popped on every press that
            // reaches this point, including the first press of a two-press exit.
            popTitle();
            // The exit sequence only runs when the back stack is empty. Otherwise the press goes
            // to the framework to pop a fragment.
            if (fm.getBackStackEntryCount() == 0) {
                // This is the second press within the window. Purchases, the follow list, music
                // playback and analytics are torn down before the activity finishes. The analytics
                // reset guards against stopping the tracker twice.
                if (backPressedOnce) {
                    clearAllPurchases();
                    FollowManager.getInstance().clearFollowList();
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().onDestroy();
                    }
                    if (analyticsTracking) {
                        com.google.android.gms.analytics.c_2.a(this).c(this);
                        analyticsTracking = false;
                    }

                    super.onBackPressed();
                    return;
                }
                // This arms the exit. The flag is cleared after 2000 ms, so a second press later
                // than two seconds shows the hint again instead of exiting.
                this.backPressedOnce = true;

                // A Snackbar needs the coordinator layout. Layouts without it fall back to a Toast
                // with the same prompt.
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
                if (coordinatorLayout != null) {

                    Snackbar snackbar = Snackbar
                            .make(coordinatorLayout, "Press back again to exit!", Snackbar.LENGTH_LONG);

                    View sbView = snackbar.getView();
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbarText);
                    textView.setTextColor(android.graphics.Color.WHITE);
                    sbView.setBackgroundColor(getResources().getColor(R.color.primaryColor));

                    snackbar.show();
                } else {
                    Toast.makeText(this, "Press back again to exit !", Toast.LENGTH_SHORT).show();
                }

                // A new Handler on the UI thread resets the flag. Each first press posts its own
                // reset, so rapid sequences can queue several resets.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);


            } else {
                super.onBackPressed();
            }
        }

    }

    /**
     * Fetches the profile for the given token. On success the profile is stored on the session
     * permission and the permission JSON is written to token.ob. Failures with code 503 are
     * silent. Any other failure shows its message as a toast.
     */
    private void fetchUserToken(AuthToken authToken) {


        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest melnevexRequest = ((ApiClient) UserManager.getInstance().getSession().getSubscription()).getAuthService().fetchProfile(AppSession.getInstance().getLanguage(), authToken.getMelnevexNumericId(), authToken.getAccessToken());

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
                // A null response or null data leaves both the session and the token file
                // unchanged.
                if (profileResponse != null && profileResponse.getData() != null) {
                    UserManager.getInstance().getSession().getPermission().setProfile(profileResponse.getData());
                    saveTokenToFile();
                }
            }
        });

    }

    /**
     * This overwrites token.ob with the current permission serialized as JSON bytes in the
     * platform default charset. clearUserSession deletes the same file.
     */
    private void saveTokenToFile( ) {
        File appDir = getApplicationContext().getFilesDir();
        File tokenFile2 = new File(appDir, "token.ob");

        String tokenInJson = UserManager.getInstance().getSession().getPermission().toJson().toString();

        FileUtils.writeFile(tokenFile2, tokenInJson.getBytes());
    }

    private void showWelcomeHint() {
        handleMenuAction(getResources().getString(R.string.tabLibrary), getResources().getString(R.string.sectionLibrary));
    }

    private void showLoginDialog(boolean gotoMyshelv) {
        signInDialog = new SignInDialog(FragmentTabs.this, shareListener, gotoMyshelv);
        // Touching outside the dialog does not dismiss sign-in. It must be closed explicitly.
        signInDialog.setCanceledOnTouchOutside(false);
        signInDialog.show();
    }

    /**
     * Order matters here. Playback and downloads stop and the queue is saved before the session is
     * cleared, so pending downloads are captured while the user is still known. The drawer and
     * shelf fragments are reset afterward to show the guest state. The tab flag only controls the
     * logout toast.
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
        // These fragments exist only if their tabs were added, which depends on featureFlagQ. A
        // null result means the tab was never created.
        LibraryShelfFragment libraryFragment = (LibraryShelfFragment) fm.findFragmentByTag(getResources().getString(R.string.tabLibrary));
        if (libraryFragment != null) {
            libraryFragment.reset();
        }
        if (fm.findFragmentByTag(getResources().getString(R.string.tabMyShelf)) != null) {
            MyShelfTab fragment = (MyShelfTab) fm.findFragmentByTag(getResources().getString(R.string.tabMyShelf));
            if (fragment != null) {
                fragment.reset();
            }
        }


        // Points and tickets are shown only under these flags, so they are zeroed only when
        // displayed.
        if (FragmentTabs.autoLoginFlag) {
            analyticsTracker.setPointsText("0");
        }
        if (FragmentTabs.autoSyncFlag) {
            analyticsTracker.setTicketText("0");
        }
        // After logout this jumps to the first enabled shop tab in the order G, H, I, J. If none
        // of those flags is set, nothing happens.
        showPendingDialog();
        FollowManager.getInstance().clearFollowList();
        clearAllPurchases();
        Crashlytics.setUserIdentifier(StorageManager.appName);
        showPendingNotifications();
        syncParseInstallation();
        AnalyticEvents.getInstance().publish(new AnalyticsEvent(AnalyticsEvent.LOGOUT, null));

        // The tracker is flushed so the LOGOUT event is sent before the Facebook logout.
        getTracker().flush();

        logOutFacebook();
    }

    private void logOutFacebook() {
        // Facebook logout is only attempted when a current access token exists.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    private void showClearCacheDialog() {
        ResetDialog.newInstance(new ResetDialog.ResetCallback() {
            @Override
            public void onConfirmed() {
                clearAppData();
            }
        }, getResources().getColor(R.color.primaryColor)).show(getSupportFragmentManager(), "");
    }

    /**
     * This deletes the whole app data directory by its absolute path and then restarts the app.
     */
    protected void clearAppData() {
        AppUtils.deleteRecursively(new File("/data/data/" + getPackageName()));
        restartApp();
    }

    /**
     * The splash screen is scheduled one second ahead through an RTC alarm, then the process
     * exits. When the launch intent matches the deep-link scheme, it is copied so the restart
     * keeps its data. Otherwise a plain splash intent is used.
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
        // killProcess after System.exit only runs if exit returns.
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void showInfoDialog() {
        Dialog dialog = new ForgotPasswordDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showFeedbackDialog() {
        // Redeeming a code requires sign-in. Guests are sent to the login dialog, which is shown
        // without redirecting to the shelf.
        if (UserManager.getInstance().getSession().isSignedIn()) {
            Dialog dialog = new RedeemCodeDialog2(this) {
                @Override
                public void onCodeRedeemed(String response, String userInput) {
                    FragmentTabs.this.getTracker().sendEvent(response, userInput);
                }
            };
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            Toast.makeText(this, "Please login first.", Toast.LENGTH_SHORT).show();
            showLoginDialog(false);
        }
    }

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

    /**
     * Signed-in users only. With featureFlagQ set, this optionally switches to the library tab,
     * then refreshes both shelf fragments if they exist. Guests get a login prompt instead.
     */
    private void updateFragmentState(boolean hardRefresh, boolean switchTabs) {
        if (UserManager.getInstance().getSession().isSignedIn()) {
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
     * The initial library sync starts only when signed in, online, and the per-user preference
     * still holds the sentinel value, meaning no sync was recorded. Returns true only when a sync
     * was started.
     */
    private boolean checkUserLibrarySync() {
        if (UserManager.getInstance().getSession().isSignedIn()) {

            boolean isNetworkAvailable = StorageManager.isNetworkAvailable(this, true);

            final SharedPreferences preferences = DateFormatter.getPreferences(this, UserManager.getInstance().getSession().getPermission().getUserId());
            String timeRes = preferences.getString("key_userlibrary_was_initsync", "error_getting_userlibrary");

            if (isNetworkAvailable && timeRes.equalsIgnoreCase("error_getting_userlibrary")) {
                initLibrarySync();
                return true;
            }
        }

        return false;
    }

}
