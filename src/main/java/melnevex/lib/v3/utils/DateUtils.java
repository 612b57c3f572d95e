/*
 * Static helpers for whole-day differences between dates and for reformatting date strings.
 */
package melnevex.lib.v3.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {


    public static int getDifferentDate(Date timeStart, Date timeEnd) {

        // Integer division by 86,400,000 ms truncates toward zero: 36 hours gives 1, and an end 36
        // hours before the start gives -1.
        return (int) ((timeEnd.getTime() - timeStart.getTime()) / (1000 * 60 * 60 * 24));
    }

    public static String convertDateStringToDateString(String dateString, String formatStart, String formatEnd) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatStart, Locale.getDefault());
        // If parsing with formatStart fails, the stack trace is printed and the input string is
        // returned unchanged.
        try {
            Date formatedDate = sdf.parse(dateString);
            sdf = new SimpleDateFormat(formatEnd, Locale.getDefault());
            if (sdf.format(formatedDate) != null && !TextUtils.isEmpty(sdf.format(formatedDate))) {
                dateString = sdf.format(formatedDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }
}
