/*
 * Keeps app state in private Android SharedPreferences files, one per Domain name plus fixed files
 * for settings and ETags and one file per user id. Download-complete flags and audio-delete flags
 * are stored as JSON maps: each write reads the map, changes one entry with Gson and writes the
 * whole map back. Download queue entries are stored as one JSON object per key. Purchase logs are
 * appended per user on an AsyncJob and can be gathered for every user directory under the app
 * root. Methods that take a Context fall back to MelnevexConfig's context when given null.
 */
package melnevex.lib.v3.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.arasthel.asyncjob.AsyncJob;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueCacheInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueStatus;
import melnevex.lib.v3.config.MelnevexConfig;

import org.springframework.util.CollectionUtils;

public class SharedPreferenceUtils {

    public static final String KEY_HASHMAP_ETAG = "hashmap_etag";
    public static final String KEY_CATALOG_OBJECT = "catalog_object_core";
    public static final String KEY_CATALOG_LIST_OBJECT = "list_catalog_object";
    public static final String KEY_MAP_CATALOG_ETAG = "catalog_etag";
    public static final String KEY_MAP_LIST_CATALOG_ETAG = "catalog_list_etag";
    public static final String KEY_MAP_PROFILE_DETAIL_PICTURE_ETAG = "profile_detail_picture_etag";
    /**
     * Key under which the whole audio-delete map is stored as a single JSON string in the
     * DELETE_AUDIO file.
     */
    public static final String KEY_MAP_AUDIO_DELETE_FILE = "hashAudio";

    /**
     * Key under which a user's whole purchase log JSON is stored in that user's own preference
     * file.
     */
    public static final String KEY_LOG_PURCHASE_SUCCESS = "purchaseSuccess";
    public static final String KEY_LOG_PURCHASE_2C2P_SUCCESS = "purchase2c2pSuccess";
    public static final String KEY_LOG_PURCHASE_GOOGLEPLAY_SUCCESS = "purchaseGooglePlaySuccess";

    /**
     * toString returns the name string, and withSharePref uses it as the preferences file name, so
     * changing a name string points the domain at a different, empty file; the code plays no part
     * in storage.
     */
    public enum Domain {
        DOWNLOAD_COMPLETE("DOWNLOAD_COMPLETE", 1),
        DOWNLOAD_QUEUE_CACHE("DOWNLOAD_QUEUE_CACHE", 2),
        READING_PREFERENCES("Reading Preferences", 3),
        RTL("Book_RTL", 4),
        DELETE_AUDIO("audioFlagPreference", 5);

        private String name;
        private int code;

        Domain(String name, int code) {
            this.name = name;
            this.code = code;
        }

        @Override
        public String toString() {
            return name;
        }

        public int getCode() {
            return code;
        }
    }

    public static SharedPreferences withSharePref(Context context, Domain domain) {
        return context.getSharedPreferences(domain.toString(), Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSettingPreferences(Context context) {
        return context.getSharedPreferences("APPLICATION_SETTINGS_PREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * The user id is used directly as the file name, and the same file holds that user's purchase
     * log.
     */
    public static SharedPreferences getPreferencesByUser(Context context, String userId) {
        return context.getSharedPreferences(userId, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getEtagPreference(Context context) {
        return context.getSharedPreferences("eTagPreference", Context.MODE_PRIVATE);
    }

    public static class ReadingPreferences {

        /**
         * Booleans are stored under the PrefKey name string; a key that was never set reads back
         * as false.
         */
        public static void setValue(Context context, boolean value, PrefKey prefKey) {
            withSharePref(context, Domain.READING_PREFERENCES)
                    .edit().putBoolean(prefKey.toString(), value).apply();
        }

        public static boolean getValue(Context context, PrefKey prefKey) {
            return withSharePref(context, Domain.READING_PREFERENCES)
                    .getBoolean(prefKey.toString(), false);
        }

        public static void setValue(Context context, PrefIntValue prefIntValue, PrefKey prefKey) {
            withSharePref(context, Domain.READING_PREFERENCES)
                    .edit().putInt(prefKey.toString(), prefIntValue.getCode()).apply();
        }

        /**
         * The passed PrefIntValue is only the default, for example passing ERROR returns -404 when
         * nothing is stored, which lets a caller tell an unset value from a real theme or page
         * mode.
         */
        public static int getValue(Context context, PrefIntValue prefIntValue, PrefKey prefKey) {
            return withSharePref(context, Domain.READING_PREFERENCES)
                    .getInt(prefKey.toString(), prefIntValue.getCode());
        }

        /**
         * Only the name strings are used as storage keys; changing one orphans the stored value.
         */
        public enum PrefKey {
            KEY_THEME("KEY_THEME", 1),
            KEY_LANDSCAPE("KEY_LANDSCAPE", 2),
            KEY_ENABLE_TOC("KEY_ENABLE_TOC", 3),
            KEY_LOCK_SCREEN("KEY_LOCK_SCREEN", 4);

            private String name;
            private int code;

            PrefKey(String name, int code) {
                this.name = name;
                this.code = code;
            }

            @Override
            public String toString() {
                return name;
            }

            public int getCode() {
                return code;
            }
        }

        public enum PrefIntValue {
            ERROR(-404),
            THEME_NORMAL(1),
            THEME_SEPIA(2),
            THEME_NIGHT(3),
            SINGLE_PAGE(4),
            DOUBLE_PAGE(5);

            private int code;

            PrefIntValue(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }
        }
    }

    /**
     * Returns an empty map for null input, unparsable JSON, or input that Gson parses to null such
     * as an empty string. With Object as the value type, Gson yields numbers as Double, nested
     * objects as maps and arrays as lists, so callers cast accordingly.
     */
    public static HashMap<String, Object> convertJsonStringToHashMap(String json) {
        if (json == null)
            return new HashMap<>();

        Gson gson = new Gson();
        Type gsonType = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        HashMap<String, Object> myMap = null;
        try {
            myMap = gson.fromJson(json, gsonType);
        } catch (Exception ignored) {
        }
        if (myMap == null)
            myMap = new HashMap<>();
        return myMap;
    }

    public static String convertHashmapToJsonString(HashMap<String, Object> _myMap) {
        Gson gson = new Gson();
        return gson.toJson(_myMap);
    }

    /**
     * The entry under key is a JSON map from ContentFormat name to a boolean, so one key can track
     * several formats. A missing entry or a format absent from the map gives false; a stored value
     * is cast to boolean as written by setDownloadComplete.
     */
    public static boolean isDownloadComplete(Context context, String key, ContentFormat contentFormat) {
        if (context == null)
            context = MelnevexConfig.getInstance().getContext();

        String json = withSharePref(context, Domain.DOWNLOAD_COMPLETE).getString(key, null);
        boolean isComplete = false;
        if (json == null)
            return false;

        HashMap<String, Object> myMap = convertJsonStringToHashMap(json);
        Object value = myMap.get(contentFormat.toString());
        if (value != null) isComplete = (boolean) value;

        return isComplete;
    }

    /**
     * Reads the existing map, sets one format's flag and writes the map back, so flags stored for
     * other formats under the same key are kept. A null key, null format or NONE writes nothing.
     */
    public static void setDownloadComplete(Context context, String key, ContentFormat contentFormat, boolean isComplete) {
        if (context == null)
            context = MelnevexConfig.getInstance().getContext();

        if (key == null || contentFormat == null || contentFormat == ContentFormat.NONE)
            return;

        String json = withSharePref(context, Domain.DOWNLOAD_COMPLETE).getString(key, null);
        HashMap<String, Object> myMap = new HashMap<>();
        if (json != null) {
            myMap = convertJsonStringToHashMap(json);
        }
        myMap.put(contentFormat.toString(), isComplete);
        json = convertHashmapToJsonString(myMap);
        withSharePref(context, Domain.DOWNLOAD_COMPLETE).edit().putString(key, json).apply();
    }

    public static void setRTL(Context context,String key, boolean isRTL){
        if (context == null)
            context = MelnevexConfig.getInstance().getContext();
        // commit writes synchronously, unlike the apply calls used elsewhere in this class.
        withSharePref(context,Domain.RTL).edit().putBoolean(key,isRTL).commit();
    }

    public static boolean getRTL(Context context,String key){
        if (context == null)
            context = MelnevexConfig.getInstance().getContext();
        return withSharePref(context,Domain.RTL).getBoolean(key,false);
    }

    /**
     * Lets callers tell an unset key from a stored false, since getRTL returns false for both.
     */
    public static boolean hasRTL(Context context,String key){
        if(context ==null)
            context = MelnevexConfig.getInstance().getContext();
        return withSharePref(context,Domain.RTL).contains(key);
    }

    /**
     * Every flag shares one JSON map under KEY_MAP_AUDIO_DELETE_FILE, so each save rereads and
     * rewrites the whole map; a null key writes nothing.
     */
    public static void saveFlagDeleteAudioFile(Context context, String key, boolean value) {
        if (context == null)
            context = MelnevexConfig.getInstance().getContext();

        if (key == null)
            return;
        String json = withSharePref(context, Domain.DELETE_AUDIO).getString(KEY_MAP_AUDIO_DELETE_FILE, null);
        HashMap<String, Object> myMap = new HashMap<>();
        if (json != null) {
            myMap = convertJsonStringToHashMap(json);
        }
        myMap.put(key, value);
        json = convertHashmapToJsonString(myMap);
        withSharePref(context, Domain.DELETE_AUDIO).edit().putString(KEY_MAP_AUDIO_DELETE_FILE, json).apply();
    }

    /**
     * Returns false when the map was never saved or has no entry for key.
     */
    public static boolean getFlagDeleteAudioFile(Context context, String key) {
        if (context == null)
            context = MelnevexConfig.getInstance().getContext();
        String json = withSharePref(context, Domain.DELETE_AUDIO).getString(KEY_MAP_AUDIO_DELETE_FILE, null);
        boolean isComplete = false;
        if (json == null)
            return false;

        HashMap<String, Object> myMap = convertJsonStringToHashMap(json);
        Object value = myMap.get(key);
        if (value != null)
            isComplete = (boolean) value;

        return isComplete;
    }



    /**
     * The current log string is read on the caller's thread before the job starts. In the
     * background it is parsed, logInfo is appended to the list under purchaseStatus and the whole
     * map is written back. Example: a stored {"s":[a]} with purchaseStatus "s" becomes
     * {"s":[a,logInfo]}; a new status starts a one-element list.
     */
    public static void saveLogPurchaseSucccess(Context context, String userID, String purchaseStatus, Object logInfo) {
        if (context == null)
            context = MelnevexConfig.getInstance().getContext();
        final Context finalContext = context;
        final SharedPreferences sharedPreferences = getPreferencesByUser(finalContext, userID);
        final String jsonString = getLogPurchaseSucccess(context, userID);

        AsyncJob task = new AsyncJob<>();
        task.setActionInBackground(new AsyncJob.AsyncAction() {
            @Override
            public Object doAsync() {
                Gson gson = new Gson();
                Map myMap = convertJsonStringToHashMap(jsonString);
                // Gson parses JSON arrays into lists, which makes this cast hold for logs written
                // by this method.
                List<Object> list_temp = (List<Object>)myMap.get(purchaseStatus);
                if(list_temp == null){

                    list_temp = new ArrayList<>();
                }
                list_temp.add((Object)logInfo);
                myMap.put(purchaseStatus,(Object)list_temp);

                String json = gson.toJson(myMap);
                sharedPreferences.edit().putString(KEY_LOG_PURCHASE_SUCCESS, json).apply();
                return null;
            }
        });
        task.start();
    }

    /**
     * Returns an empty string for a null userID or when no log is stored, and both parse to an
     * empty map.
     */
    public static String getLogPurchaseSucccess(Context context, String userID){
        if(context==null)
            context = MelnevexConfig.getInstance().getContext();

        if (userID == null)
            return "";
        return getPreferencesByUser(context, userID).getString(KEY_LOG_PURCHASE_SUCCESS, "");
    }

    /**
     * A null or empty list writes nothing. Each item goes under its own getSharePreferencesKey
     * key, so saving an item whose key already exists replaces the old entry; each item gets its
     * own edit and apply.
     */
    public static void saveDownloadQueueCache(Context context, List<DownloadQueueCacheInfo> list) {
        if (CollectionUtils.isEmpty(list)) return;

        SharedPreferences sharePref = SharedPreferenceUtils.withSharePref(context, Domain.DOWNLOAD_QUEUE_CACHE);
        for (DownloadQueueCacheInfo item : list) {
            String key = item.getSharePreferencesKey();
            String value = new Gson().toJson(item);
            sharePref.edit().putString(key, value).apply();
        }
    }

    /**
     * Rebuilds the queue from every stored entry, skipping empty strings and items whose status is
     * None. The result is keyed by issue code, not by the stored key, so two entries with the same
     * issue code leave only the one iterated last.
     */
    public static androidx.collection.ArrayMap<String, DownloadQueueCacheInfo> getDownloadQueueCache(Context context) {
        SharedPreferences sharePref = SharedPreferenceUtils.withSharePref(context, Domain.DOWNLOAD_QUEUE_CACHE);

        androidx.collection.ArrayMap<String, DownloadQueueCacheInfo> downloadList = new androidx.collection.ArrayMap<>();
        for (String key : sharePref.getAll().keySet()) {
            String json = sharePref.getString(key, "");
            if (TextUtils.isEmpty(json)) continue;

            DownloadQueueCacheInfo item = new Gson().fromJson(json, DownloadQueueCacheInfo.class);
            if (item.getDownloadQueueStatus() != DownloadQueueStatus.None) {
                downloadList.put(item.getIssueCode(), item);
            }
        }
        return downloadList;
    }

    public static void clearAllDownloadQueue(Context context) {
        // Removes every queue entry at once; getDownloadQueueCache then returns an empty map.
        SharedPreferenceUtils.withSharePref(context, Domain.DOWNLOAD_QUEUE_CACHE)
                .edit().clear().apply();
    }

    /**
     * Treats each subdirectory of root/App/userID as a user id and reads that id's purchase log;
     * the JSON result maps directory name to parsed log, with an empty map for ids that have no
     * log. Returns an empty string when the folder is missing or listFiles returns null.
     */
    public static String getAllLogPurchaseSucccess(Context context, String userID){
        if(context==null)
            context = MelnevexConfig.getInstance().getContext();
        File userFiles = new File(MelnevexConfig.getInstance().getRootFile() + "/App/" + userID);
        if(userFiles.exists()) {

            File[] userNameList = userFiles.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory();
                }
            });
            Map<String, HashMap<String, Object>> allLogpurchase2c2p = new HashMap<String, HashMap<String, Object>>();
            if(userNameList == null)
                return "";
            for (File f: userNameList) {
                HashMap<String, Object> myMap = convertJsonStringToHashMap(getLogPurchaseSucccess(context, f.getName()));
                allLogpurchase2c2p.put(f.getName(), myMap);
            }
            Gson gson = new Gson();
            String json = gson.toJson(allLogpurchase2c2p);
            return json;
        }
        return "";
    }
}
