/*
 * Keeps app settings, session tokens and account fields in one SharedPreferences file, using typed
 * getters and setters with named accessors built on top of them. The getters fall back to null,
 * -1, -1 or false for a missing key, and several accessors interpret those defaults, for example
 * treating a missing timestamp as expired. Timestamps are stored as decimal strings of epoch
 * milliseconds and compared against AppConstants timeouts. Passing null to setPrefString removes a
 * key, which the clear methods rely on.
 */
package com.ixvavel.gapp.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvavel.gapp.AppConstants;
import com.ixvavel.gapp.network.RequestManager;

import java.util.Date;

/**
 * Every value lives in the "ixvavel" prefs file, the same file Codec reads device_id from. Each
 * setter commits synchronously.
 */
public class PrefsStore {
    /**
     * Public so callers can read and write these keys through the generic getters and setters.
     */
    public static final String KEY_LIBRARY_DISPLAY_MODE = "KEY_LIBRARY_DISPLAY_MODE";
    public static final String KEY_LIBRARY_DISPLAY_VIEW = "KEY_LIBRARY_DISPLAY_VIEW";
    public static final String KEY_APP_SHORTCUT_CREATE = "KEY_APP_SHORTCUT_CREATE";
    public static final String KEY_ACCOUNT_VERIFIED = "KEY_ACCOUNT_VERIFIED";
    /**
     * Holds a decimal string of epoch milliseconds, not a long, so it is read with getPrefString
     * and then parsed.
     */
    private static final String KEY_STORE_LAST_REFRESH_TIMESTAMP = "KEY_STORE_LAST_REFRESH_TIMESTAMP";
    private static final String KEY_STORE_WAIT_SHOW_REFRESH_TIMEOUT = "KEY_STORE_WAIT_SHOW_REFRESH_TIMEOUT";
    private static final String KEY_ACCOUNT_ID = "KEY_ACCOUNT_ID";

    private static final String PREF_MEMBERSHIP_DOWNLOADED_ISBNS = "PREF_MEMBERSHIP_DOWNLOADED_ISBNS";
    private static final String PREF_LIMITED_MEMBERSHIP_ITEMS_ALERT = "PREF_LIMITED_MEMBERSHIP_ITEMS_ALERT";
    private static final String PREFERENCE_VERSION = "PREFERENCE_VERSION";

    /**
     * Every getter fetches the Context from RequestManager on each call; reading a key that was
     * stored with a different type throws ClassCastException, which getExpiredTime relies on.
     */
    public static String getPrefString(String key) {
        Context context = RequestManager.getInstance().getContext();
        SharedPreferences prefs = context.getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    public static int getPrefInt(String key) {
        Context context = RequestManager.getInstance().getContext();
        SharedPreferences prefs = context.getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
        // A missing key and a stored -1 both read as -1.
        return prefs.getInt(key, -1);
    }

    public static long getPrefLong(String key) {
        Context context = RequestManager.getInstance().getContext();
        SharedPreferences prefs = context.getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
        return prefs.getLong(key, -1);
    }

    public static boolean getPrefBoolean(String key) {
        Context context = RequestManager.getInstance().getContext();
        SharedPreferences prefs = context.getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    /**
     * SharedPreferences treats a null string as a removal, so the clear methods delete their key
     * through this setter.
     */
    public static void setPrefString(String key, String value) {
        Context context = RequestManager.getInstance().getContext();
        SharedPreferences prefs = context.getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setPrefInt(String key, int value) {
        Context context = RequestManager.getInstance().getContext();
        SharedPreferences prefs = context.getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setPrefLong(String key, long value) {
        Context context = RequestManager.getInstance().getContext();
        SharedPreferences prefs = context.getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void setPrefBoolean(String key, boolean value) {
        Context context = RequestManager.getInstance().getContext();
        SharedPreferences prefs = context.getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean isShortcutCreated() {
        String value = getPrefString(KEY_APP_SHORTCUT_CREATE);
        // A missing value means not created; any stored value other than "no" counts as created.
        return (value != null) && !value.equals("no");
    }

    public static void setShortcutCreated(boolean created) {
        if (created) {
            setPrefString(KEY_APP_SHORTCUT_CREATE, "yes");
        } else {
            setPrefString(KEY_APP_SHORTCUT_CREATE, "no");
        }
    }


    public static boolean isRefreshExpired() {
        String value = getPrefString(KEY_STORE_LAST_REFRESH_TIMESTAMP);
        if (value == null) return true;
        // A non-numeric stored value makes Long.parseLong throw NumberFormatException.
        long timestamp = Long.parseLong(value);
        long now = new Date().getTime();
        long elapsed = now - timestamp;
        // The boundary counts as expired: a stored 1000 with now at 1000 + shortTimeoutMillis
        // gives elapsed equal to the timeout, so the result is true.
        return elapsed >= AppConstants.shortTimeoutMillis;
    }

    /**
     * Expects epoch milliseconds, the clock isRefreshExpired compares against through
     * Date.getTime.
     */
    public static void setLastRefreshTime(long time) {
        setPrefString(KEY_STORE_LAST_REFRESH_TIMESTAMP, time + "");
    }

    /**
     * Clear last refresh time.
     */
    public static void clearLastRefreshTime() {
        // Removing the timestamp makes the next isRefreshExpired call return true.
        setPrefString(KEY_STORE_LAST_REFRESH_TIMESTAMP, null);
    }

    public static boolean isAccountVerified() {
        return getPrefBoolean(KEY_ACCOUNT_VERIFIED);
    }

    public static void setAccountVerified(boolean verified) {
        setPrefBoolean(KEY_ACCOUNT_VERIFIED, verified);
    }

    public static boolean isShowRefreshTimeoutExpired() {
        String value = getPrefString(KEY_STORE_WAIT_SHOW_REFRESH_TIMEOUT);
        // Same pattern as isRefreshExpired, but measured against longTimeoutMillis; a missing
        // value again counts as expired.
        if (value == null) return true;
        long timestamp = Long.parseLong(value);
        long now = new Date().getTime();
        long elapsed = now - timestamp;
        return elapsed >= AppConstants.longTimeoutMillis;
    }

    private static final String ACCESS_TOKEN = "access_token";

    public static String getAccessToken() {
        return getPrefString(ACCESS_TOKEN);
    }

    /**
     * Passing null removes the stored token, so getAccessToken returns null afterwards.
     */
    public static void setAccessToken(String token) {
        setPrefString(ACCESS_TOKEN, token);
    }

    private static final String REFRESH_TOKEN = "refresh_token";

    public static String getRefreshToken() {
        return getPrefString(REFRESH_TOKEN);
    }

    public static void setRefreshToken(String token) {
        setPrefString(REFRESH_TOKEN, token);
    }

    public static void setShowRefreshTimeout(long time) {
        setPrefString(KEY_STORE_WAIT_SHOW_REFRESH_TIMEOUT, time + "");
    }

    /**
     * Removing the value makes the next isShowRefreshTimeoutExpired call return true.
     */
    public static void clearShowRefreshTimeout() {
        setPrefString(KEY_STORE_WAIT_SHOW_REFRESH_TIMEOUT, null);
    }

    private static final String EXPIRED_TIME_KEY = "expired_time";

    public static int getExpiredTime() {
        try {
            // A missing key returns -1 without an exception; only a value of another type reaches
            // the catch, where the long is narrowed to int and keeps only its low 32 bits.
            return getPrefInt(EXPIRED_TIME_KEY);
        } catch (ClassCastException e) {
            // the value may have been stored as a long
            return (int) getPrefLong(EXPIRED_TIME_KEY);
        }
    }

    /**
     * Stored as an int, while getExpiredTime also copes with an entry stored as a long.
     */
    public static void setExpiredTime(int time) {
        setPrefInt(EXPIRED_TIME_KEY, time);
    }


    private static final String ACCOUNT_EMAIL_KEY = "account_email";

    public static String getAccountEmail() {
        return getPrefString(ACCOUNT_EMAIL_KEY);
    }

    public static void setAccountEmail(String email) {
        setPrefString(ACCOUNT_EMAIL_KEY, email);
    }

    public static void setAccountId(String id) {
        setPrefString(KEY_ACCOUNT_ID, id);
    }

    public static String getAccountId() {
        return getPrefString(KEY_ACCOUNT_ID);
    }


    private static final String ACCOUNT_NAME_KEY = "account_name";

    public static void setAccountName(String name) {
        setPrefString(ACCOUNT_NAME_KEY, name);
    }


    private static final String ACCOUNT_STATUS_KEY = "account_status";

    public static void setAccountStatus(int status) {
        setPrefInt(ACCOUNT_STATUS_KEY, status);
    }

    private static final String DEVICE_ID_KEY = "device_id";

    /**
     * Writes the same "device_id" key that Codec.buildDeviceKey caches, so a new id changes every
     * key and hash Codec derives afterwards.
     */
    public static void setDeviceId(String id) {
        setPrefString(DEVICE_ID_KEY, id);
    }

    /**
     * Stored as one opaque string; this class applies no list format to it.
     */
    public static void setMembershipDownloadedIsbns(String isbns) {
        setPrefString(PREF_MEMBERSHIP_DOWNLOADED_ISBNS, isbns);
    }

    public static String getMembershipDownloadedIsbns() {
        return getPrefString(PREF_MEMBERSHIP_DOWNLOADED_ISBNS);
    }

    public static void setLimitedMembershipItemsAlert(boolean shown) {
        setPrefBoolean(PREF_LIMITED_MEMBERSHIP_ITEMS_ALERT, shown);
    }

    public static boolean isLimitedMembershipItemsAlert() {
        return getPrefBoolean(PREF_LIMITED_MEMBERSHIP_ITEMS_ALERT);
    }

    public static void setPreferenceVersion(int version) {
        setPrefInt(PREFERENCE_VERSION, version);
    }

    public static int getPreferenceVersion() {
        int prefVersion = getPrefInt(PREFERENCE_VERSION);
        // A missing version reads as -1 and is reported as 0, as is any stored negative value.
        return prefVersion > -1 ? prefVersion : 0;
    }
}
