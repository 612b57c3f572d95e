/*
 * Reads and writes settings in the app's default SharedPreferences: an HTTPS-disable flag that
 * init resets, a catalogs flag, the new-issue check interval stored as seconds, and
 * change-listener registration. The nested SwitchUrl class keeps a map from names to
 * RequestOptions as one Gson JSON string under a single key, saved as given and parsed back in
 * insertion order. Writes use apply, so the in-memory value changes at once while the disk write
 * happens asynchronously.
 */
package melnevex.lib.v3.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

import melnevex.lib.request.options.RequestOptions;
import melnevex.lib.v3.config.MelnevexConfig;

public class PrefUtils {

    /**
     * Every init resets PREF_DISABLE_HTTPS to false, so a value set before init does not survive
     * it.
     */
    public static void init(Context context) {
        clearDisableHTTPS(context);
    }

    /**
     * mark to turn off HTTPS
     */
    public static final String PREF_DISABLE_HTTPS = "pref_disable_https";
    public static final String PREF_DISABLE_CATALOGS = "pref_disable_catalogs";

    /**
     * Returns false when the key has never been written.
     */
    public static boolean isDisableHTTPS(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(PREF_DISABLE_HTTPS, false);
    }

    /**
     * Stores false, so isDisableHTTPS returns false after it runs.
     */
    public static void clearDisableHTTPS(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(PREF_DISABLE_HTTPS, false).apply();
    }

    /**
     * Sets the catalogs flag back to false through apply.
     */
    public static void clearDisableShowAllCatalogs(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(PREF_DISABLE_CATALOGS, false).apply();
    }

    public static final String PREF_NEW_ISSUE_FREQUENCY_CHECKING = "pref_new_issue_frequency_checking";
    /**
     * Interval in seconds, stored as a string; getNewIssueFrequencyChecking converts it to
     * milliseconds.
     */
    public static final String PREF_NEW_ISSUE_FREQUENCY_CHECKING_DEFAULT = "3600";

    /**
     * @return Millisecond
     */
    public static int getNewIssueFrequencyChecking(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String sec = prefs.getString(PREF_NEW_ISSUE_FREQUENCY_CHECKING, PREF_NEW_ISSUE_FREQUENCY_CHECKING_DEFAULT);
        return Integer.parseInt(sec) * 1000;
    }


    public static final String PREF_VERIFY_APPSETTINGS = "pref_verify_appsettings";

    /**
     * Pair each call with unregisterOnSharedPreferenceChangeListener, passing the same listener
     * instance.
     */
    public static void registerOnSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterOnSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static final String PREF_SHOW_HELP_SHIFT_LOG = "pref_show_help_shift_log";
    public static final String PREF_HELPSHIFT_DEBUG_LOG = "pref_help_shift_debug";
    public static final String PREF_TEST_SKILLLANE = "pref_test_skilllane";
    public static final String PREF_TEST_IXVAVEL = "pref_test_ixvavel";
    public static final String PREF_SHOW_CACHE_PURCHASE_LOG = "pref_show_cache_purchase_log";
    public static final String PREF_SET_INAPP_PRODUCT_TO_CONSUMABLE = "pref_set_inapp_product_to_consumable";


    public static class SwitchUrl {
        public static final String PREF_SWITCH_SERVICE_URL = "pref_switch_service_url";
        /**
         * Holds the whole switch-URL map as one Gson JSON string.
         */
        public static final String PREF_SWITCH_SERVICE_URL_GSON_INFO = "pref_switch_service_url_gson_info";

        public static final String KEY_DEBUG_URL_BOOKSERVICE_SERVICE = "key_debug_url_bookservice_service";
        public static final String KEY_DEBUG_URL_CATALOG_SERVICE = "key_debug_url_catalog_service";
        public static final String KEY_DEBUG_URL_STORE_SERVICE = "key_debug_url_store_service";
        public static final String KEY_DEBUG_URL_USERLIBRARY_SERVICE = "key_debug_url_userlibrary_service";
        public static final String KEY_DEBUG_URL_AUDIOCATALOG_SERVICE = "key_debug_url_audiocatalog_service";
        public static final String KEY_DEBUG_URL_SHOPV4_SERVICE = "key_debug_url_shopv4_service";
        public static final String KEY_DEBUG_URL_USERAPI_SERVICE = "key_debug_url_userapi_service";
        public static final String KEY_DEBUG_URL_ACCOUNT_SERVICE = "key_debug_url_account_service";
        public static final String KEY_DEBUG_URL_ANALYTIC_SERVICE = "key_debug_url_analytic_service";
        public static final String KEY_DEBUG_URL_PAYMENT_123_SERVICE = "key_debug_url_payment_123_service";
        public static final String KEY_DEBUG_URL_PAYMENT_MOL_SERVICE = "key_debug_url_payment_mol_service";
        public static final String KEY_DEBUG_URL_PAYMENT_COUNTERSERVICE_SERVICE = "key_debug_url_payment_counterservice_service";
        public static final String KEY_DEBUG_URL_PAYMENT_PAYSBUY_SERVICE = "key_debug_url_payment_paysbuy_service";
        public static final String KEY_DEBUG_URL_PAYMENT_REDEEM_GOOGLEPLAY = "key_debug_url_payment_redeem_googleplay";
        public static final String KEY_DEBUG_URL_MESSAGEAPI_SERVICE = "key_debug_url_messageapi_service";
        public static final String KEY_DEBUG_URL_PAYMENT_OMISE_SERVICE = "key_debug_url_payment_omise_service";
        public static final String KEY_DEBUG_URL_LOG_API_SERVICE = "key_debug_url_log_api_service";
        public static final String KEY_DEBUG_URL_PAYMENT_CENTER_SERVICE = "key_debug_url_payment_center_service";
        public static final String KEY_DEBUG_URL_REPORT_PROBLEM_SERVICE = "key_debug_url_report_problem_service";

        /**
         * Returns an empty map when the preferences are null or the stored string is empty;
         * otherwise Gson rebuilds the map from JSON. Malformed JSON makes Gson throw instead of
         * returning an empty map.
         */
        public static LinkedHashMap<String, RequestOptions> getMapSwitchUrlInfoFromSharePref() {

            LinkedHashMap<String, RequestOptions> result = new LinkedHashMap<>();

            // Uses the Context held by MelnevexConfig, so that config must already be set up.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MelnevexConfig.getInstance().getContext());
            if (prefs == null) return result;

            String jsonStringOldInfo = prefs.getString(PREF_SWITCH_SERVICE_URL_GSON_INFO, "");
            if (TextUtils.isEmpty(jsonStringOldInfo)) return result;
            // The TypeToken keeps the generic type, so Gson builds a LinkedHashMap with
            // RequestOptions values and keeps the stored key order.
            return (LinkedHashMap<String, RequestOptions>) new Gson().fromJson(prefs.getString(PREF_SWITCH_SERVICE_URL_GSON_INFO, ""), new TypeToken<LinkedHashMap<String, RequestOptions>>() {
            }.getType());
        }


        /**
         * Stores the string unchecked; it must be JSON of a name-to-RequestOptions map, or the
         * getter's parse will fail.
         */
        public static void saveSwitchUrlJsonStringInfoToSharePref(Context ctx, String jsonStringInfo) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            prefs.edit().putString(PREF_SWITCH_SERVICE_URL_GSON_INFO, jsonStringInfo).apply();
        }

    }
}
