/*
 * Holds six public string constants used as keys, each with a value starting with gcm_. The class
 * has no other members.
 */
package melnevex.lib.config;

public class GcmKeys {
    public static final String KEY_BOOK_CODE = "gcm_bookCode";
    public static final String KEY_MAGAZINE_CODE = "gcm_magazineCode";
    public static final String KEY_APP_CODE = "gcm_appcode";
    public static final String KEY_ACTION_TO = "gcm_actionTo";
    public static final String KEY_IS_ACTION = "gcm_isaction";
    public static final String KEY_BOOK_TYPE = "gcm_booktype";
}
