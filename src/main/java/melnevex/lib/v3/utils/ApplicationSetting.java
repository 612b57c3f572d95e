/*
 * Reads and writes app-wide settings kept in Android SharedPreferences: per-user sort order,
 * campaign referrers, last-online time, a migration flag, per-book download status, parental
 * control, content warnings, audio narrators and SkillLane link state. Most values live in the
 * APPLICATION_SETTING file, while sort order goes to a file named after the appId and the current
 * app type is read from a file named APPLICATION_SETTINGS_PREFERENCES. Writers use apply, so a new
 * value is visible in memory at once and reaches disk in the background.
 */
package melnevex.lib.v3.utils;

import android.content.Context;
import android.content.SharedPreferences;

import melnevex.lib.download.ContentFormat;
import melnevex.lib.v3.config.MelnevexConfig;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Static accessors for one shared preferences file, plus per-appId files. Most getters that take a
 * Context fall back to the MelnevexConfig context when given null. The parental-control,
 * content-warning, narrator and SkillLane methods do not do this.
 */
public class ApplicationSetting {

    /**
     * Appended to the user id, giving each user a separate sort entry inside an appId file.
     */
    private static final String LAST_SORT_KEY = "LAST SORT KEY";
    public static final String SHARE_PREF_NAME = "APPLICATION_SETTING";
    public static final String AUDIO_BOOK_NARRATOR_KEY = "AUDIO_BOOK_NARRATOR_KEY";
    public static final String APPLICATION_SETTINGS_PREFERENCES = "APPLICATION_SETTINGS_PREFERENCES";
    public static final String KEY_CURRENT_APPLICATION = "key_current_app";
    public static final String STAMP_LAST_ONLINE = "LAST_ONLINE_KEY";
    public static final String PARENTAL_CONTROL_KEY = "PARENTAL_CONTROL_KEY";
    public static final String PARENTAL_CONTROL_PASSWORD_KEY = "PARENTAL_CONTROL_PASSWORD_KEY";
    public static final String SHOW_CONTENT_WARNING_KEY = "SHOW_CONTENT_WARNING_KEY";
    public static final String SKILLLANE_USER_PROFILE_CONNECTED_KEY = "SKILLLANE_USER_PROFILE_CONNECTED_KEY";
    public static final String SKILLLANE_USER_PROFILE_EMAIL_CONNECTED_KEY = "SKILLLANE_USER_PROFILE_EMAIL_CONNECTED_KEY";
    private static final String MELNEVEX_MIGRATE_DOWNLOAD_COMPLETE_KEY = "MELNEVEX_MIGRATE_DOWNLOAD_COMPLETE_KEY";

    public static final int TYPE_BUFFET = 0;
    public static final int TYPE_A_LA_CARTE = 1;
    public static final int TYPE_ANOTHER = 2;

    public static SharedPreferences getApplicationSettingsPreferences(Context context) {
        return context.getSharedPreferences(SHARE_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each appId gets its own file, so the same user's sort key can hold different values per
     * appId.
     */
    private static SharedPreferences getPreferences(Context context, String appId) {
        return context.getSharedPreferences(appId, Context.MODE_PRIVATE);
    }

    /**
     * For userId "42" the key is "42LAST SORT KEY" in the file named by appId;
     * getLastSortInLibrary returns 0 when nothing was saved.
     */
    public static void saveLastSortInLibrary(Context context, String userId, String appId, int sort) {
        if (context == null) {
            context = MelnevexConfig.getInstance().getContext();
        }
        SharedPreferences preferences = getPreferences(context, appId);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(userId + LAST_SORT_KEY, sort);
        editor.apply();
    }

    public static int getLastSortInLibrary(Context context, String userId, String appId) {
        if (context == null) {
            context = MelnevexConfig.getInstance().getContext();
        }
        SharedPreferences preferences = getPreferences(context, appId);
        return preferences.getInt(userId + LAST_SORT_KEY, 0);
    }

    /**
     * The appId itself is the key in the shared APPLICATION_SETTING file, the same key space that
     * isDownloadCompleteMelnevex_Deprecated reads bookIds from; getCampaignReferrer returns ""
     * when unset.
     */
    public static void saveCampaignReferrer(Context mContext, String appId, String value) {
        if (mContext == null) {
            mContext = MelnevexConfig.getInstance().getContext();
        }
        SharedPreferences preferences = getApplicationSettingsPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(appId, value);
        editor.apply();
    }

    public static String getCampaignReferrer(Context mContext, String appId) {
        if (mContext == null) {
            mContext = MelnevexConfig.getInstance().getContext();
        }

        SharedPreferences preferences = getApplicationSettingsPreferences(mContext);
        return preferences.getString(appId, "");
    }

    /**
     * Reads the APPLICATION_SETTINGS_PREFERENCES file rather than APPLICATION_SETTING, and returns
     * defaultType when the key was never written.
     */
    public static int getCurrentApp(Context context, int defaultType) {
        if (context == null) {
            context = MelnevexConfig.getInstance().getContext();
        }
        SharedPreferences preferences = getPreferences(context, APPLICATION_SETTINGS_PREFERENCES);
        return preferences.getInt(KEY_CURRENT_APPLICATION, defaultType);
    }

    public static void setStampLastOnlineTime(Context context) {
        if (context == null) {
            context = MelnevexConfig.getInstance().getContext();
        }
        // Stored as the ISO 8601 text from DateTime.toString, which getLastOnlineTime parses back
        // in UTC.
        DateTime lastOnline = new DateTime(DateTimeZone.UTC);
        getApplicationSettingsPreferences(context).edit().putString(STAMP_LAST_ONLINE, lastOnline.toString()).apply();
    }

    public static DateTime getLastOnlineTime(Context context) {
        if (context == null) {
            context = MelnevexConfig.getInstance().getContext();
        }
        // With no stamp saved, the null default is passed to the c_2 constructor, which yields the
        // current time.
        String lastOnline = getApplicationSettingsPreferences(context).getString(STAMP_LAST_ONLINE, null);
        return new DateTime(lastOnline, DateTimeZone.UTC);
    }

    public static void setEnableParentalControl(Context context, boolean enable) {

        SharedPreferences preferences = getApplicationSettingsPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PARENTAL_CONTROL_KEY, enable);
        editor.apply();
    }

    /**
     * Only sets the flag to true; isMigrateDownloadCompleteMelnevex reads false until this has
     * run.
     */
    public static void setMigrateDownloadCompleteMelnevexAlready(Context context) {
        if (context == null) {
            context = MelnevexConfig.getInstance().getContext();
        }

        getApplicationSettingsPreferences(context).edit().putBoolean(MELNEVEX_MIGRATE_DOWNLOAD_COMPLETE_KEY, true).apply();
    }

    public static boolean isMigrateDownloadCompleteMelnevex(Context context) {
        if (context == null) {
            context = MelnevexConfig.getInstance().getContext();
        }
        return getApplicationSettingsPreferences(context).getBoolean(MELNEVEX_MIGRATE_DOWNLOAD_COMPLETE_KEY, false);
    }

    @Deprecated
    public static boolean isDownloadCompleteMelnevex_Deprecated(Context context, String bookId, ContentFormat contentFormat) {
        // NONE returns before preferences are touched, so any bad entry for the book is not
        // removed on this path.
        if (contentFormat == ContentFormat.NONE) {
            return false;
        }
        if (context == null) {
            context = MelnevexConfig.getInstance().getContext();
        }
        boolean isDownloadCompleteMelnevex = false;

        String jsonDownloadComplete = null;
        // The bookId key is expected to hold a JSON string; if another type was stored, getString
        // throws and the catch removes the entry, leaving jsonDownloadComplete null and the result
        // false.
        try {
            jsonDownloadComplete = getApplicationSettingsPreferences(context).getString(bookId, null);
        } catch (Exception ce) {
            if (getApplicationSettingsPreferences(context).contains(bookId))
                getApplicationSettingsPreferences(context).edit().remove(bookId).apply();
        }

        // Maps the format to its JSON field name: Audio to "Mp4", Epub to "epub", IXVAVEL to
        // "ixvavel"; PDF and every other format use "pdf".
        String keyFormat = "pdf";
        if (contentFormat == ContentFormat.Audio) {
            keyFormat = "Mp4";
        } else if (contentFormat == ContentFormat.Epub) {
            keyFormat = "epub";
        } else if (contentFormat == ContentFormat.IXVAVEL) {
            keyFormat = "ixvavel";
        } else if (contentFormat == ContentFormat.PDF) {
            keyFormat = "pdf";
        }

        if (jsonDownloadComplete != null) {
            // A missing field gives false; a present field is cast to boolean, so it must hold a
            // Boolean.
            Object value = SharedPreferenceUtils.convertJsonStringToHashMap(jsonDownloadComplete).get(keyFormat);
            isDownloadCompleteMelnevex = value != null ? (boolean) value : false;
        }

        return isDownloadCompleteMelnevex;
    }

    public static boolean isEnableParentalControl(Context context) {
        // When neither the given nor the config context exists, parental control reads as off
        // instead of failing.
        if ((context == null) && (MelnevexConfig.getInstance().getContext() == null)) {
            return false;
        }
        context = (context != null) ? context : MelnevexConfig.getInstance().getContext();
        return getApplicationSettingsPreferences(context).getBoolean(PARENTAL_CONTROL_KEY, false);

    }

    public static void setParentalControlPassword(Context context, int passcode) {
        SharedPreferences preferences = getApplicationSettingsPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PARENTAL_CONTROL_PASSWORD_KEY, passcode);
        editor.apply();
    }

    /**
     * Returns 0 when no passcode was saved, so a stored 0 cannot be told apart from an unset
     * passcode.
     */
    public static int getParentalControlPassword(Context context) {
        return getApplicationSettingsPreferences(context).getInt(PARENTAL_CONTROL_PASSWORD_KEY, 0);
    }

    public static boolean isShowContentWarning(Context context) {
        // Defaults to true, so warnings show until explicitly turned off.
        return getApplicationSettingsPreferences(context).getBoolean(SHOW_CONTENT_WARNING_KEY, true);
    }

    public static void setShowContentWarning(Context context, boolean enable) {
        SharedPreferences preferences = getApplicationSettingsPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHOW_CONTENT_WARNING_KEY, enable);
        editor.apply();
    }

    public static void setAudioBookNarrator(Context context, String bookId, String narrator) {
        SharedPreferences preferences = getApplicationSettingsPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The fixed prefix joined with bookId gives one narrator entry per book;
        // getAudioBookNarrator returns "" when none is stored.
        editor.putString(AUDIO_BOOK_NARRATOR_KEY + bookId, narrator);
        editor.apply();
    }

    public static String getAudioBookNarrator(Context context, String bookId) {
        return getApplicationSettingsPreferences(context).getString(AUDIO_BOOK_NARRATOR_KEY + bookId, "");
    }

    /**
     * Flag and email go through one editor and one apply, so both are written together.
     */
    public static void setSkillLaneConnected(Context context, boolean enable, String email) {
        SharedPreferences preferences = getApplicationSettingsPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SKILLLANE_USER_PROFILE_CONNECTED_KEY, enable);
        editor.putString(SKILLLANE_USER_PROFILE_EMAIL_CONNECTED_KEY, email);
        editor.apply();

    }

    public static boolean isSkillLaneConnected(Context context) {
        return getApplicationSettingsPreferences(context).getBoolean(SKILLLANE_USER_PROFILE_CONNECTED_KEY, false);
    }

    public static String getSkillLaneConnectedEmail(Context context) {
        return getApplicationSettingsPreferences(context).getString(SKILLLANE_USER_PROFILE_EMAIL_CONNECTED_KEY, "");
    }
}
