/*
 * Debug settings screen. It hosts a PreferenceFragment built from debug_preferences, whose entries
 * open diagnostic dialogs, launch a test activity, or ask the caller to run a test by finishing
 * with RESULT_CODE_DEBUG. It also watches two shared preferences and applies them at once.
 * onResume reminds the user which build mode is running.
 */
package melnevex.libv3.utilities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import melnevex.lib.debug.DebugSettings;
import melnevex.lib.request.ServiceUrls;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.serviceurl.SwitchUrlDialog;
import melnevex.lib.v3.skilllane.SkillLaneActivityV2;
import melnevex.lib.v3.utils.PrefUtils;
import melnevex.lib.config.StorageManager;
import melnevex.libv3.R;
import melnevex.libv3.purchasedialogs.ProductConsumeDialog;
import melnevex.libv3.purchasedialogs.PurchaseHistoryDialog;
import melnevex.libv3.purchasedialogs.PurchaseLogDialog;
import melnevex.libv3.test.AutoDownloadHelper;
import melnevex.libv3.test.AutoDownloadService;
import melnevex.libv3.ui.base.FragmentTabs;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Result code the caller receives when the test entry is chosen.
     */
    public static final int RESULT_CODE_DEBUG = 1244;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // initToolbar caches the toolbar in the field and makes it the support action bar when the
        // layout has one.
        Toolbar toolbar = initToolbar();
        toolbar.setTitle("Debug");
        toolbar.setNavigationIcon(R.drawable.ic_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Chosen by the fragment's test entry. It sets the debug result and closes the screen so
        // the caller can react.
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onTestRequested() {
                SettingsActivity.this.setResult(RESULT_CODE_DEBUG);
                finish();
            }
        };

        // Added only on a fresh start, because the fragment manager recreates the fragment after a
        // restart. That recreated fragment has no callback, so its test entry does nothing (see
        // the null check).
        if (savedInstanceState == null) {
            DebugPreferenceFragment preferenceFragment = new DebugPreferenceFragment();
            preferenceFragment.setResultCallback(resultCallback);
            getFragmentManager().beginTransaction()
                    .add(R.id.settings_container, preferenceFragment)
                    .commit();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mode 0 is reported as the debug build, and any other value as the tester build.
        int buildMode = DebugSettings.BuildMode.getBuildMode(this);
        Snackbar snackbar;
        if (buildMode == 0) {
            snackbar = Snackbar.make(findViewById(android.R.id.content), "This is DEBUG build (non-crashlytics)", Snackbar.LENGTH_LONG);
        } else {
            snackbar = Snackbar.make(findViewById(android.R.id.content), "This is Tester build (with-crashlytics)", Snackbar.LENGTH_LONG);
        }

        snackbar.show();
    }


    /**
     * Lazy lookup: the first call searches the layout and registers the toolbar, and later calls
     * return the cached field.
     */
    private Toolbar initToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null)
                setSupportActionBar(toolbar);
        }
        return toolbar;
    }

    private interface ResultCallback {
        void onTestRequested();
    }

    /**
     * Loads the debug preference XML, wires each entry's click, and listens for shared preference
     * changes from onCreate until onDestroy.
     */
    public static class DebugPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        private ResultCallback resultCallback;

        public void setResultCallback(ResultCallback resultCallback) {
            this.resultCallback = resultCallback;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addDebugPreferences();
            bindPreferenceClicks();

            PrefUtils.registerOnSharedPreferenceChangeListener(getActivity(), this);
        }

        /**
         * Every key looked up here must exist in debug_preferences, since each result is used
         * without a null check. Only the build-info entry returns true, marking its click as
         * handled.
         */
        private void bindPreferenceClicks() {

            // Build info listener.
            Preference preference = findPreference("pref_verify_appsettings");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showBuildInfoDialog();
                    return true;
                }
            });

            preference = findPreference("pref_set_inapp_product_to_consumable");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Each dialog is shown on the activity's fragment manager with an empty tag.
                    new ProductConsumeDialog().show(getActivity().getFragmentManager(), "");
                    return false;
                }
            });

            preference = findPreference("pref_show_cache_purchase_log");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new PurchaseLogDialog().show(getActivity().getFragmentManager(), "");
                    return false;
                }
            });

            preference = findPreference("pref_switch_service_url");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new SwitchUrlDialog().show(getActivity().getFragmentManager(), "");
                    return false;
                }
            });

            preference = findPreference("pref_show_help_shift_log");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new PurchaseHistoryDialog().show(getActivity().getFragmentManager(), "");
                    return false;
                }
            });

            preference = findPreference("pref_test_ixvavel");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The callback may be absent, for example after recreation, so the click is
                    // then ignored.
                    if (resultCallback != null) resultCallback.onTestRequested();
                    return false;
                }
            });

            preference = findPreference("pref_test_skilllane");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getActivity(), SkillLaneActivityV2.class));
                    return false;
                }
            });


        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Pairs with the registration in onCreate so the listener does not outlive the
            // fragment.
            PrefUtils.unregisterOnSharedPreferenceChangeListener(getActivity(), this);
        }

        private void addDebugPreferences() {
            addPreferencesFromResource(R.xml.debug_preferences);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("pref_disable_https".equals(key)) {
                // The switch is inverted: unchecked (default false) keeps secure URLs on, and
                // checking it turns them off.
                ServiceUrls.secureUrlsEnabled = !sharedPreferences.getBoolean("pref_disable_https", false);
            } else if ("pref_new_issue_frequency_checking".equals(key)) {
                // A change of check frequency restarts the auto-download checker only while auto
                // download is enabled, using the activity stored in FragmentTabs.
                if (FragmentTabs.autoDownloadEnabled) {
                    AutoDownloadHelper.dispatchServiceAction(FragmentTabs.activity, AutoDownloadService.ServiceAction.DO_AUTODOWNLOAD_CHECKER);
                }
            }

        }

        private void showBuildInfoDialog() {
            // Each part of the build info is a labelled value followed by a blank line, and they
            // are joined in this order into the dialog message.
            String appCode = "APPCODE: " + StorageManager.folderName + "\n\n";
            String baseUrl = "BOOKSERVICE: " + ServiceUrls.getBookServiceUrl() + "\n\n";
            String paymentUrl = "PAYMENTSERVICE: " + ServiceUrls.getCloudServiceUrl() + "\n\n";
            String shopUrl = "SHOPSERVICE: " + ServiceUrls.getStoreUrl() + "\n\n";
            String scheme = "SCHEME: " + StorageManager.appTag + "\n\n";

            // Appends a label only when deviceId equals one of the listed constants. Any other
            // value is shown bare.
            String flurryKey = "FLURRY_API_KEY: " + StorageManager.deviceId;
            if (StorageManager.deviceId.equals("FLURRY_KEY_PLACEHOLDER_1"))
                flurryKey += " (ACME DEV)";
            else if (StorageManager.deviceId.equals("FLURRY_KEY_PLACEHOLDER_2"))
                flurryKey += " (GLOBEX DEV)";
            else if (StorageManager.deviceId.equals("FLURRY_KEY_PLACEHOLDER_3"))
                flurryKey += " (ACME PRODUCT)";
            else if (StorageManager.deviceId.equals("FLURRY_KEY_PLACEHOLDER_4"))
                flurryKey += " (GLOBEX PRODUCT)";
            else if (StorageManager.deviceId.equals("FLURRY_KEY_PLACEHOLDER_5"))
                flurryKey += " (INITECH PRODUCT)";
            flurryKey += "\n\n";

            String fbAppId = "FACEBOOK_APPID: " + getActivity().getResources().getString(R.string.facebook_app_id) + "\n\n";

            String title =  getActivity().getResources().getString(R.string.build_info_title);
            String message = appCode + baseUrl + paymentUrl + shopUrl + scheme + flurryKey + fbAppId;
            String positive = getActivity().getResources().getString(R.string.dialog_positive);
            String negative = "";

            // Shows the assembled text under the build-info title with the positive button label.
            DialogHelper.showAlertDialog(getActivity(), false, title, message, positive, negative, true, true, null, null);
        }
    }


}
