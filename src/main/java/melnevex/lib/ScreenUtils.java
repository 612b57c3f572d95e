package melnevex.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen sizes and units, reading positions kept as proportions, the time stamps that the
 * library database stores, the stored names of the readers' chapter files, and links.
 */
public class ScreenUtils {

    /** Time stamps of the library database, in an order that sorts as text. */
    public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * metrics(context).density);
    }

    public static int pxToDp(int px, Context context) {
        return Math.round(px / metrics(context).density);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    public static int getScreenHeightDp(Context context) {
        return context.getResources().getConfiguration().screenHeightDp;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    public static boolean isSmallScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The orientation the activity is shown in now, as an ActivityInfo constant. */
    public static int getOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape) {
            return rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_180
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270
                ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    // Reading positions: a page kept as its share of the chapter survives a change of page count.

    public static float getProportion(int pageIndex, int pageCount) {
        return pageCount <= 0 ? 0f : (float) pageIndex / pageCount;
    }

    public static int applyProportion(float proportion, int pageCount) {
        return (int) (proportion * pageCount);
    }

    /** A value scaled from one total to a per-mille share, or a per-mille share to a total. */
    public static int compute(int value, int total) {
        return total <= 0 ? 0 : (int) ((long) value * 1000 / total);
    }

    /** Keeps a page index inside 0 .. limit - 1 (at least 0). */
    public static int adjustPageIndex(int pageIndex, int limit) {
        if (pageIndex >= limit) {
            pageIndex = limit - 1;
        }
        return Math.max(0, pageIndex);
    }

    // Time stamps.

    public static String getCurrentTimeStamp() {
        return getTimeStamp(0);
    }

    /** Now plus an offset, so that items stamped in one loop keep their order. */
    public static String getTimeStamp(long offsetMillis) {
        return new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US).format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    public static long parseTimestamp(String timeStamp) throws ParseException {
        if (timeStamp == null) {
            throw new ParseException("no time stamp", 0);
        }
        return new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US).parse(timeStamp).getTime();
    }

    public static Date parseDate(String text, String pattern) {
        return DateFormatter.parseDate(pattern, text);
    }

    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** A service date written in the given pattern; the text itself when it can't be read. */
    public static String formatDate(String date, String pattern) {
        if (date == null) {
            return null;
        }
        Date parsed = DateFormatter.parseDate(date);
        if (parsed == null && date.contains("T")) {
            parsed = DateFormatter.parseDate("yyyy-MM-dd", date.substring(0, date.indexOf('T')));
        }
        return parsed == null ? date : new SimpleDateFormat(pattern, Locale.US).format(parsed);
    }

    // Stored names of the readers' files: HTML chapters are kept under the readers' own extension.

    public static boolean hasExtension(String path, String extension) {
        return path != null && path.toLowerCase(Locale.US).endsWith("." + extension.toLowerCase(Locale.US));
    }

    public static String replaceExtension(String path, String extension) {
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        String base = dot > slash ? path.substring(0, dot) : path;
        return base + "." + extension;
    }

    /** The name that a chapter file is stored under: HTML files take the given extension. */
    public static String toFileName(String name, String extension) {
        if (hasExtension(name, "html") || hasExtension(name, "htm") || hasExtension(name, "xhtml")) {
            return replaceExtension(name, extension);
        }
        return name;
    }

    // Images.

    /** A blurred copy: the bitmap scaled down and back up by the radius. */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        int factor = Math.max(1, radius);
        int w = Math.max(1, source.getWidth() / factor);
        int h = Math.max(1, source.getHeight() / factor);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }

    /** Links inside the readers' pages: web and mail links open outside the reader. */
    public static class LinkHandler {

        public static boolean handleUrl(Activity activity, String url) {
            if (url == null) {
                return false;
            }
            String lower = url.toLowerCase(Locale.US);
            if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("mailto:") || lower.startsWith("tel:")) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    return false;
                }
                return true;
            }
            return false;
        }
    }
}
