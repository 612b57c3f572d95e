package melnevex.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import melnevex.lib.v3.utils.SharedPreferenceUtils;

/**
 * Dates as the services send them ("dd/MM/yyyy HH:mm:ss"), and the preference files that the
 * screens keep per app, per user, for push registration and for read flags.
 */
public class DateFormatter {

    public static final String DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
    private static final String DISPLAY_FORMAT = "dd MMM yyyy";
    private static final String[] INPUT_FORMATS = {DATE_TIME_FORMAT, "yyyy-MM-dd'T'HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "dd/MM/yyyy", "yyyy-MM-dd"};

    private static final String APP_PREFERENCES = "app_preferences";
    private static final String GCM_PREFERENCES = "gcm_preferences";
    private static final String READ_FLAG_PREFERENCES = "read_flag_preferences";

    /** Parses a service date in any of the formats the services use; null when none fits. */
    public static Date parseDate(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        for (String format : INPUT_FORMATS) {
            Date date = parseDate(format, text);
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    public static Date parseDate(String format, String text) {
        if (text == null) {
            return null;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            sdf.setLenient(false);
            return sdf.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A service timestamp as a short date for lists; the text itself when it can't be read. */
    public static String format(String timestamp) {
        Date date = parseDate(timestamp);
        if (date == null) {
            return timestamp == null ? "" : timestamp;
        }
        return new SimpleDateFormat(DISPLAY_FORMAT, Locale.getDefault()).format(date);
    }

    public static String formatDatePlusDays(String format, Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat(format, Locale.US).format(calendar.getTime());
    }

    /** True when the first date lies before the second; a missing first date counts as before. */
    public static boolean isBefore(Date date, Date other) {
        if (date == null) {
            return true;
        }
        return date.before(other);
    }

    /** Days, hours and minutes from the start to the end (DATE_TIME_FORMAT), in that order. */
    public static List<Long> elapsedTime(Date start, String end) {
        Date endDate = parseDate(DATE_TIME_FORMAT, end);
        long diff = 0;
        if (start != null && endDate != null) {
            diff = Math.max(0, endDate.getTime() - start.getTime());
        }
        List<Long> result = new ArrayList<>();
        result.add(TimeUnit.MILLISECONDS.toDays(diff));
        result.add(TimeUnit.MILLISECONDS.toHours(diff) % 24);
        result.add(TimeUnit.MILLISECONDS.toMinutes(diff) % 60);
        return result;
    }

    public static SharedPreferences getPreferences(Context context, String userId) {
        return SharedPreferenceUtils.getPreferencesByUser(context, userId);
    }

    public static SharedPreferences getPreferences(Context context, int userId) {
        return getPreferences(context, String.valueOf(userId));
    }

    public static SharedPreferences getAppPreferences(Context context) {
        return context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences(GCM_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getReadFlagPreferences(Context context) {
        return context.getSharedPreferences(READ_FLAG_PREFERENCES, Context.MODE_PRIVATE);
    }
}
