/*
 * Resolves Android Resources and strings from a Context given by the caller, falling back to the
 * static appContext that initContext sets; getStringOrDefault builds on resolveResources and
 * returns a fixed error text when neither context is available.
 */
package melnevex.libv3.utilities;

import android.content.Context;
import android.content.res.Resources;

import melnevex.libv3.ui.base.FragmentTabs;

public class AppResourceUtils {
    private static final String RESOURCES_ERROR_MESSAGE = "Error getting resources.";

    public static Context appContext = null;

    public static void initContext(Context context) {
        // The first non-null context is kept; after that, or when the argument is null, appContext
        // is replaced with LibraryDownloadUtils.CONTEXT, but only while FragmentTabs.activity is
        // non-null.
        if (appContext != null || context == null) {
            if (FragmentTabs.activity != null) {
                appContext = LibraryDownloadUtils.CONTEXT;
            }
        } else {
            appContext = context;
        }
    }

    public static Resources resolveResources(Context context) {
        if (context != null) {
            return context.getResources();
        } else if (appContext != null) {
            return appContext.getResources();
        } else {
            return null;
        }
    }

    public static String getStringOrDefault(Context context, int stringResId) {
        Resources resources = resolveResources(context);
        if (resources != null) {
            return resources.getString(stringResId);
        } else {
            return RESOURCES_ERROR_MESSAGE;
        }
    }
}
