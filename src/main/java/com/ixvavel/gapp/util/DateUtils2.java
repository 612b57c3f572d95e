package com.ixvavel.gapp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date text in UTC, as the server sends it ("yyyy-MM-dd HH:mm:ss", or with a "T" between date
 * and time).
 */
public class DateUtils2 {
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Returns null for null or unreadable text.
     */
    public static Date parseDate(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text.trim().replace("T", " "));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Whole days from start to end, negative when end is earlier; 0 when either is null.
     */
    public static int daysBetween(Date start, Date end) {
        if (start == null || end == null) {
            return 0;
        }
        return (int) TimeUnit.MILLISECONDS.toDays(end.getTime() - start.getTime());
    }
}
