/*
 * Runs the app's settings hub as a dialog: an expandable list with four groups (account, app
 * settings, about, social) whose entries each carry either a page fragment or a Runnable. A tap
 * either runs the entry's action or swaps its fragment into one of two containers through the
 * child fragment manager, always under one back-stack tag so that closeChildFragment can pop
 * everything in one call. currentFragment is the state shared by the click handler,
 * selectMenuItemByTitle, the back-key listener and closeChildFragment. onCreateView must run
 * before onStart, which fills listView, and the request manager lives from onStart to onStop.
 */
package melnevex.libv3.ui.base.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appconfig.AppConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AppUtils;
import melnevex.lib.ScreenUtils;
import melnevex.lib.analytic.AnalyticEvents;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.dialog.ParentalControlDialog;
import melnevex.lib.ui.dialog.ReadingPreferencesDialog;
import melnevex.lib.ui.downloadqueue.DownloadQueueFragment;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.dialog.UserProfileDialog;
import melnevex.libv3.ui.base.shelf.MyShelfTab;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import melnevex.libv3.utilities.AppResourceUtils;
import melnevex.libv3.utilities.OpenWebView;

public class SettingsDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Back-stack name given to every committed page; popping it with POP_BACK_STACK_INCLUSIVE
     * removes all of them at once.
     */
    public static final String QUICK_SETTING_TAG = "FRAGMENT_QUICK_SETTING_TAG";
    /**
     * Shared by the subscriptions and restore-purchase pages; started in onStart and told to stop
     * in onStop.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Page last chosen from the list or by title; the back-key listener closes it when visible,
     * otherwise dismisses the dialog, and closeChildFragment resets it to null.
     */
    private Fragment currentFragment;
    private FrameLayout containerLayout;
    /**
     * The profile page, which is also the only receiver of forwarded activity results.
     */
    private UserProfileDialog contentAdapter;
    private Resources appResources;
    /**
     * Parental control setting captured in onCreate so onDismiss can tell whether it changed while
     * the hub was open.
     */
    private boolean parentalControlEnabled;
    private TabCallbacks callback;
    private List<String> groupTitles;
    /**
     * Entries per group keyed by group title; a group with no entries gets no key at all.
     */
    private HashMap<String, ArrayList<MenuItem2>> childItems;
    private MenuAdapter menuAdapter;
    /**
     * Fixed order sets the indexes: 0 account, 1 app settings, 2 about, 3 social, the last being
     * what the click handler tests for.
     */
    private String[] groupNames;
    private ExpandableListView listView;
    private ParentalControlDialog listHolder;
    private Toolbar toolbar;
    private TextView logView;
    private int pendingId = 0;
    /**
     * Given to the profile page as its result listener, so finishing there closes the whole hub.
     */
    private CompletionCallback dismissListener = new CompletionCallback() {
        @Override
        public void onComplete() {
            dismissDialog();
        }
    };

    /**
     * The callback is passed to the profile page and used to turn loading on when an unregistered
     * user taps the profile entry.
     */
    public SettingsDialogFragment(TabCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Publishes only on a real change, e.g. disabled at onCreate and enabled at dismiss;
        // toggling on and back off publishes nothing.
        if (parentalControlEnabled != ApplicationSetting.isEnableParentalControl(MelnevexConfig.getInstance().getContext())) {
            AnalyticEvents.getInstance().publish(new AnalyticsEvent(AnalyticsEvent.PARENTAL_CONTROL_CHANGED, null));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentalControlEnabled = ApplicationSetting.isEnableParentalControl(MelnevexConfig.getInstance().getContext());
        // Phones get a frameless, full-window theme, with the pre-Holo dialog theme below API 11
        // where Holo does not exist; tablets keep the default style and are sized in
        // onActivityCreated.
        if (!AppConfig.isTablet) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
            } else {
                setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK returns here, before the profile page or super sees it.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (contentAdapter != null) {
            contentAdapter.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        // Menu titles are read from these resources, while click matching compares against
        // getString, so both must give the same text.
        appResources = AppResourceUtils.resolveResources(getActivity());
        groupNames = new String[]{getString(R.string.group_account), getString(R.string.group_app_settings), getString(R.string.group_about), getString(R.string.group_social)};
        // Rebuilt on every onStart, so each start creates fresh page instances and a fresh
        // adapter.
        buildMenuItems();
        menuAdapter = new MenuAdapter(getActivity(), groupTitles, childItems);
        listView.setAdapter(menuAdapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Group position maps to a title and then to that title's list; the child position
                // indexes into that list.
                MenuItem2 item = childItems.get(groupTitles.get(groupPosition)).get(childPosition);
                // Social entries have no fragment, so their action runs directly.
                if (groupTitles.get(groupPosition).equals(groupTitles.get(3))) {
                    item.getAction().run();
                } else {
                    // The rate entry has only an action; the click is consumed whether or not it
                    // exists.
                    if (item.getTitle().equals(getString(R.string.menu_rate_app))) {
                        Runnable action = item.getAction();
                        if (action != null) action.run();
                        return true;
                    } else {
                        // Returning false for an entry without a fragment lets the list handle the
                        // click itself.
                        currentFragment = item.getFragment();
                        if (currentFragment == null) {
                            return false;
                        }
                        // A registered user sees the profile in the overlay; otherwise the hub
                        // closes and the host is put into loading.
                        if (item.getTitle().equals(getString(R.string.menu_profile))) {
                            Session<ApiClient> apiClient = UserManager.getInstance().getSession();
                            if (apiClient != null && apiClient.isRegistered()) {
                                showFragmentContainer(false);
                            } else {
                                dismissDialog();
                                callback.setLoading(true);
                            }
                        } else if (item.getTitle().equals(getString(R.string.menu_account_settings))) {
                            showFragmentContainer(false);
                        } else {
                            // All other pages open in the content container under a toolbar titled
                            // with the entry.
                            toolbar.setVisibility(View.VISIBLE);
                            toolbar.setTitle(item.getTitle());
                            showFragmentContainer(true);
                        }

                        // Runs after the commit; the log button shown here stays until
                        // closeChildFragment hides it.
                        if (item.getTitle().equals(getString(R.string.menu_restore_purchase))) {
                            if (UserManager.getInstance().getSession().isRegistered()) {
                                logView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Blocks the commit only when the chosen page is the restore-purchase one and the user is not
     * registered, e.g. registered → false → commit proceeds.
     */
    private boolean tryShowFragment(int inId) {
        if (currentFragment != null && currentFragment instanceof RestorePurchaseFragment) {
            if (handleNotLoggedIn(inId)) {
                return true;
            }
        }
        return false;
    }

    private boolean handleNotLoggedIn(int inId) {
        // Clears the screen's loading state and drops the page, so nothing of it stays on screen.
        if (!UserManager.getInstance().getSession().isRegistered()) {
            ScreenHolder.getInstance().getScreen().setLoading(false);
            closeChildFragment();
            return true;
        }
        return false;
    }

    /**
     * false selects the overlay above the list, true the content container; Profile uses false,
     * Help uses true.
     */
    private void showFragmentContainer(boolean isVisible) {
        int inId;
        if (!isVisible) {
            inId = R.id.overlay_container;
        } else {
            inId = containerLayout.getId();
        }
        if (tryShowFragment(inId))
            return;
        commitFragment(inId);
    }

    /**
     * Animations apply to entering on push and exiting on pop; the back-stack entry is what
     * closeChildFragment later pops by tag.
     */
    private void commitFragment(int inId) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_setting_enter, 0, 0, R.anim.quick_setting_exit);
        transaction.replace(inId, currentFragment);
        transaction.addToBackStack(QUICK_SETTING_TAG);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume, when getDialog is already created.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only the key-down acts; the key-up is consumed so the dialog's own back
                    // handling does not run after it.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
                    // A visible page is closed first, so a second back press dismisses the hub.
                    if (currentFragment != null && currentFragment.isVisible()) {
                        closeChildFragment();
                        return true;
                    } else {
                        dismissDialog();
                    }
                }
                return false;
            }
        });
    }

    private void closeChildFragment() {
        // Does nothing with no current page; otherwise pops every tagged page, hides the log
        // button, restores the hub toolbar title and refreshes the list.
        if (currentFragment == null) return;
        getChildFragmentManager().popBackStack(QUICK_SETTING_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        currentFragment = null;
        logView.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(getString(R.string.quick_setting_title));
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, since the dialog attaches the view itself.
        View dialogView = inflater.inflate(R.layout.fragment_quick_setting, null);
        containerLayout = dialogView.findViewById(R.id.content_container);
        listView = (ExpandableListView) dialogView.findViewById(R.id.settings_list);
        toolbar = (Toolbar) dialogView.findViewById(R.id.toolbar);
        logView = dialogView.findViewById(R.id.log_button);
        logView.setOnClickListener(this);
        // On tablets the title bar is removed here because window features must be requested
        // before the dialog's content is set.
        if (AppConfig.isTablet) {
            if (getDialog() != null) {
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        }
        return dialogView;
    }

    /**
     * Creates every page up front; an entry gets either a fragment or an icon and Runnable, and
     * several entries depend on boolean resources.
     */
    private void buildMenuItems() {
        ArrayList<MenuItem2> accountMenu = new ArrayList<>();
        // The profile page holds this hub and dismissListener so it can forward results and close
        // the hub.
        contentAdapter = new UserProfileDialog(getActivity(), callback, true);
        contentAdapter.setChildFragment(this);
        contentAdapter.setResultListener(dismissListener);
        accountMenu.add(new MenuItem2(appResources.getString(R.string.menu_profile), contentAdapter));
        accountMenu.add(new MenuItem2(appResources.getString(R.string.menu_subscriptions), new SubscribedMagazinesFragment(spiceManager)));
        accountMenu.add(new MenuItem2(appResources.getString(R.string.menu_registered_devices), RegisteredDevicesFragment.newInstance(false)));
        accountMenu.add(new MenuItem2(appResources.getString(R.string.menu_restore_purchase), new RestorePurchaseFragment(spiceManager)));
        accountMenu.add(new MenuItem2(appResources.getString(R.string.menu_restore_library), new MyShelfTab(MyShelfTab.LibraryMode.RESTORE, getActivity())));

        ArrayList<MenuItem2> appSettingsMenu = new ArrayList<>();
        appSettingsMenu.add(new MenuItem2(appResources.getString(R.string.menu_account_settings), new AccountSettingsFragment()));
        // The page keeps this hub so it can close itself after a failed password.
        final ParentalControlDialog parentalControlDialog = new ParentalControlPage(this);
        appSettingsMenu.add(new MenuItem2(appResources.getString(R.string.menu_parental_control), parentalControlDialog));
        ReadingPreferencesDialog readingPreferencesDialog = new ReadingPreferencesPage(getActivity());
        appSettingsMenu.add(new MenuItem2(appResources.getString(R.string.menu_reading_preferences), readingPreferencesDialog));
        appSettingsMenu.add(new MenuItem2(appResources.getString(R.string.menu_download_queue), new DownloadQueueFragment(AppConfig.isTablet, false)));
        // the storage usage page, which LibraryDownloadUtils.goToUsageStorage asks the screen to show by this title
        appSettingsMenu.add(new MenuItem2(appResources.getString(R.string.usage_storage_title), new UsageStorageFragment()));

        ArrayList<MenuItem2> aboutMenu = new ArrayList<>();
        aboutMenu.add(new MenuItem2(appResources.getString(R.string.menu_about), new AboutFragment()));
        // Help appears only when the show_help resource is true.
        if (getResources().getBoolean(R.bool.show_help)) {
            aboutMenu.add(new MenuItem2(appResources.getString(R.string.menu_help), new HelpFragment()));
        }
        // Icon 0 and no fragment; the click handler runs its action by title.
        aboutMenu.add(new MenuItem2(appResources.getString(R.string.menu_rate_app), 0, createRateAppAction()));

        ArrayList<MenuItem2> socialMenu = new ArrayList<>();
        // Each social entry is gated by its own flag and gets its action from createActionRunnable
        // by title.
        if (getResources().getBoolean(R.bool.show_social_primary)) {
            socialMenu.add(new MenuItem2(appResources.getString(R.string.menu_social_primary), R.drawable.ic_social_primary, createActionRunnable(appResources.getString(R.string.menu_social_primary))));
        }
        if (getResources().getBoolean(R.bool.show_social_secondary)) {
            socialMenu.add(new MenuItem2(appResources.getString(R.string.menu_social_secondary), R.drawable.ic_social_secondary, createActionRunnable(appResources.getString(R.string.menu_social_secondary))));
        }
        if (getResources().getBoolean(R.bool.show_social_tertiary)) {
            socialMenu.add(new MenuItem2(appResources.getString(R.string.menu_social_tertiary), R.drawable.ic_social_tertiary, createActionRunnable(appResources.getString(R.string.menu_social_tertiary))));
        }
        if (getResources().getBoolean(R.bool.show_social_external)) {
            socialMenu.add(new MenuItem2(appResources.getString(R.string.menu_social_external), R.drawable.ic_social_external, createActionRunnable(appResources.getString(R.string.menu_social_external))));
        }

        // Every group title is kept, while only groups with entries get a key; account, app
        // settings and about always have at least one.
        groupTitles = new ArrayList<>();
        Collections.addAll(groupTitles, groupNames);
        childItems = new HashMap<String, ArrayList<MenuItem2>>();
        if (accountMenu.size() > 0) {
            childItems.put(groupTitles.get(0), accountMenu);
        }
        if (appSettingsMenu.size() > 0) {
            childItems.put(groupTitles.get(1), appSettingsMenu);
        }
        if (aboutMenu.size() > 0) {
            childItems.put(groupTitles.get(2), aboutMenu);
        }
        if (socialMenu.size() > 0) {
            childItems.put(groupTitles.get(3), socialMenu);
        }
    }

    /**
     * The hub's parental control page (a fragment that the child fragment manager adds must be a
     * public static class).
     */
    public static class ParentalControlPage extends ParentalControlDialog {
        /**
         * The hub this page closes through closeChildFragment.
         */
        private final SettingsDialogFragment settings;

        public ParentalControlPage(SettingsDialogFragment settings) {
            // Built from buildMenuItems during onStart, when the hub's activity is available.
            super(settings.getActivity(), AppConfig.isTablet, false);
            this.settings = settings;
        }

            @Override
            public void update(Observable observable, Object data) {

            }

            @Override
            public void onPasswordResult(boolean result) {
                // Only a failed password closes the page, after 380 ms on the thread that created
                // the Handler; a success leaves it open.
                if (!result) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            settings.closeChildFragment();
                        }
                    }, 380);
                }
            }

            @Override
            protected void restoreCore() {
            }
    }

    /** The hub's reading preferences page (a public static class, as the parental control page). */
    public static class ReadingPreferencesPage extends ReadingPreferencesDialog {
        public ReadingPreferencesPage(Context context) {
            // Built with the same tablet flag and false flag as the parental control page.
            super(context, AppConfig.isTablet, false);
        }

            @Override
            protected void restoreCore() {

            }

            @Override
            public void update(Observable observable, Object data) {

            }
    }

    /**
     * Maps a social title to its action: primary, secondary and tertiary open OpenWebView with url
     * and title extras, external opens the URL with ACTION_VIEW, and any other title gives null.
     * E.g. the secondary title loads url_social_secondary.
     */
    private Runnable createActionRunnable(String key) {
        if (key.equals(appResources.getString(R.string.menu_social_primary))) {
            return new Runnable() {
                @Override
                public void run() {
                    String url = AppResourceUtils.getStringOrDefault(getActivity(), R.string.url_social_primary);
                    Intent intent = new Intent(getActivity(), OpenWebView.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", AppResourceUtils.getStringOrDefault(getActivity(), R.string.title_social_primary));
                    getActivity().startActivity(intent);
                }
            };
        } else if (key.equals(appResources.getString(R.string.menu_social_tertiary))) {
            return new Runnable() {
                @Override
                public void run() {
                    String url = AppResourceUtils.getStringOrDefault(getActivity(), R.string.url_social_tertiary);
                    Intent intent = new Intent(getActivity(), OpenWebView.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", AppResourceUtils.getStringOrDefault(getActivity(), R.string.title_social_tertiary));
                    getActivity().startActivity(intent);
                }
            };
        } else if (key.equals(appResources.getString(R.string.menu_social_secondary))) {
            return new Runnable() {
                @Override
                public void run() {
                    String url = AppResourceUtils.getStringOrDefault(getActivity(), R.string.url_social_secondary);
                    Intent intent = new Intent(getActivity(), OpenWebView.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", AppResourceUtils.getStringOrDefault(getActivity(), R.string.title_social_secondary));
                    getActivity().startActivity(intent);
                }
            };
        } else if (key.equals(appResources.getString(R.string.menu_social_external))) {
            return new Runnable() {
                @Override
                public void run() {
                    String url = AppResourceUtils.getStringOrDefault(getActivity(), R.string.url_social_external);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getActivity().startActivity(i);
                }
            };

        }

        return null;
    }

    /**
     * Opens the store page for this app's own package through AppUtils.openMarket.
     */
    private Runnable createRateAppAction() {
        return new Runnable() {
            @Override
            public void run() {
                String appPackageName = getActivity().getPackageName();
                AppUtils.openMarket(getActivity(), getActivity().getPackageName());
            }
        };
    }

    /**
     * Opens a page by its shown title, as the storage usage title; an empty title does nothing.
     * The scan goes on after a match, so with two equal titles both are committed and the last
     * stays current.
     */
    public void selectMenuItemByTitle(String titleSelected) {
        if (titleSelected.isEmpty()) {
            return;
        }
        for (String group : groupTitles) {
            if (childItems.get(group) == null) {
                continue;
            }
            for (MenuItem2 menuItem : childItems.get(group)) {
                if (menuItem == null) {
                    continue;
                }
                if (menuItem.getTitle().equals(titleSelected)) {
                    currentFragment = menuItem.getFragment();
                    if (currentFragment == null) {
                        return;
                    }
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.setTitle(menuItem.getTitle());
                    // Profile and account settings use the overlay and others the content
                    // container; the toolbar is titled in every case here.
                    if (menuItem.getTitle().equals(getString(R.string.menu_profile)) || menuItem.getTitle().equals(getString(R.string.menu_account_settings))) {
                        showFragmentContainer(false);
                    } else {
                        showFragmentContainer(true);
                    }
                }
            }
        }
    }

    private void dismissDialog() {
        // Every close path in this class goes through this one helper.
        DialogUtils.dismissDialog(getActivity(), getDialog());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On tablets, resizes to 98% width and 90% height of what ScreenUtils reports, truncated
        // and converted by dpToPx; e.g. 800 and 1280 give 784 and 1152 before conversion.
        if (AppConfig.isTablet) {
            if (getDialog() != null) {
                int dialogWidth = ScreenUtils.dpToPx((int) (ScreenUtils.getScreenWidth(getActivity()) * 0.98f), getActivity());
                int dialogHeight = ScreenUtils.dpToPx((int) (ScreenUtils.getScreenHeight((Context) getActivity()) * 0.9f), getActivity());
                getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Applies the same tablet sizing when the dialog is first created.
        super.onActivityCreated(savedInstanceState);
        if (AppConfig.isTablet) {
            if (getDialog() != null) {
                int dialogWidth = ScreenUtils.dpToPx((int) (ScreenUtils.getScreenWidth(getActivity()) * 0.98f), getActivity());
                int dialogHeight = ScreenUtils.dpToPx((int) (ScreenUtils.getScreenHeight((Context) getActivity()) * 0.9f), getActivity());
                getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
            }
        }
    }

    @Override
    public void onStop() {
        // Pairs with start in onStart, so requests run only while the hub is visible.
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        if (v == logView) {
            // Reads the stored purchase log for the current user's username; an empty or missing
            // log ends here.
            String logPurchaseRecord = SharedPreferenceUtils.getLogPurchaseSucccess(getActivity(), UserManager.getInstance().getSession().getAccount().getUsername());
            if (TextUtils.isEmpty(logPurchaseRecord)) {
                return;
            }
            HashMap logInfo = new HashMap();
            // The log text goes under the key "Log" before it is passed on.
            logInfo.put("Log", logPurchaseRecord);
            sendLogReport(logInfo);
        }
    }

    // Builds the contact metadata for the purchase log; nothing is sent from here.
    private void sendLogReport(HashMap logInfo) {
        // The log map sits nested under its own key next to a contact flag.
        HashMap extraMetadata = new HashMap();
        extraMetadata.put("enableContactUs", true);
        extraMetadata.put("HSCustomMetadataKey", logInfo);
    }
}
