package melnevex.lib;

import android.content.Context;
import android.content.SharedPreferences;

/** The preference file of one user. */
public class PreferenceHelper {

    public static SharedPreferences getUserPreferences(Context context, String userName) {
        return DateFormatter.getPreferences(context, userName);
    }
}
