/*
 * Gathers the app's shared static constants (key strings, request codes, timeouts, sizes and fixed
 * strings) so other classes read the same values by name.
 */
package com.ixvavel.gapp;

public class AppConstants {
    /**
     * Code that looks up a value by one of these key strings stops finding it if the string is
     * changed.
     */
    public final static String 	READING_THEME_KEY = "reading_theme";
    public final static String 	READING_ALIGNMENT_KEY = "reading_alignment";
    public final static String 	CATEGORIES_KEY = "categories";

    public static final String 	ACTION_BRAND_CHANGED = "com.ixvavel.gapp.BRAND_CHANGED";

    /**
     * The request codes are distinct but not contiguous (102 is followed by 104), so callers must
     * compare against these constants rather than compute codes from an index.
     */
    public static final int REQUEST_CODE_1 = 100;
    public static final int REQUEST_CODE_2 = 101;
    public static final int REQUEST_CODE_3 = 102;
    public static final int REQUEST_CODE_4 = 104;
    public static final int REQUEST_CODE_5 = 105;
    public static final int REQUEST_CODE_6 = 106;
    public static final int REQUEST_CODE_7 = 107;
    public static final int REQUEST_CODE_8 = 108;
    public static final int REQUEST_CODE_9 = 109;
    public static final int REQUEST_CODE_10 = 110;
    public static final int REQUEST_CODE_11 = 111;

    public static final String PREFS_NAME = "ixvavel";

    public static final String ACCOUNT_STATUS_KEY = "account_status";
    public static final String ACCOUNT_NAME_KEY = "account_name";
    public static final String ACCOUNT_EMAIL_KEY = "account_email";
    public static final String ACCESS_TOKEN_KEY = "access_token";
    public static final String REFRESH_TOKEN_KEY = "refresh_token";
    public static final String TOKEN_EXPIRY_KEY = "expired_time";

    public static final String DEVICE_ID_KEY = "device_id";

    public static final String PURCHASED_LANES_TS_KEY = "purchased_lanes_ts";
    public static final String SUBSCRIPTIONS_TS_KEY = "subscriptions_ts";
    public static final String MEMBERSHIPS_TS_KEY = "memberships_ts";

    public static final String FONT_LEVEL_KEY = "font_level";
    public static final String READING_MODE_KEY = "reading_mode";

    /**
     * Values are in milliseconds: 2 * 60 * 1000 = 120000 (two minutes) and 20 * 60 * 1000 =
     * 1200000 (twenty minutes); unlike the other members these are not final, so any code can
     * reassign them at run time.
     */
    public static long shortTimeoutMillis = 2 * 60 * 1000;
    public static long longTimeoutMillis = 20 * 60 * 1000;

    public static final int PAGE_SIZE = 10;

    public static final String SVG_SUFFIX = ".___.svg";

    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=APP_PACKAGE";
    public static final String APP_STORE_URL = "https://itunes.apple.com/app/APP_NAME/idAPP_ID";
}
