/*
 * Stateless helpers that turn millisecond durations into clock strings and read the current local
 * time through android.text.format.Time.
 */
package melnevex.lib.v3.audio.player;

import android.text.format.Time;

public class TimeFormatUtils {
    /**
     * The hour part shows only when it is non-zero: 3723000 ms splits into 1 h, 2 min and 3 s and
     * gives "01:02:03", while 65000 ms gives "01:05".
     */
    public String integerToStringMMSS(int i) {
        int sec = (i / 1000) % 60;
        int min = (i / (60 * 1000)) % 60;
        int hour = (i / (60 * 60 * 1000)) % 60;

        String Min = "";
        if (hour > 0)
            Min = String.format("%02d:%02d:%02d", hour, min, sec);
        else
            Min = String.format("%02d:%02d", min, sec);
        return Min;
    }

    /**
     * Long version of the same split, for durations beyond the int millisecond range.
     */
    public String longToStringMMSS(long i) {
        long sec = (i / 1000) % 60;
        long min = (i / (60 * 1000)) % 60;
        long hour = (i / (60 * 60 * 1000)) % 60;

        String Min = "";
        if (hour > 0)
            Min = String.format("%02d:%02d:%02d", hour, min, sec);
        else
            Min = String.format("%02d:%02d", min, sec);
        return Min;
    }

    public String currentTime() {
        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        // %k is the 24-hour hour padded with a space, not a zero.
        return now.format("%k:%M");
    }

    public String currentDate() {
        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();

        String date = "" + now.monthDay;
        // Time.month starts at 0, so one is added and January prints as 1.
        String month = "" + (now.month + 1);
        String year = "" + now.year;

        // The day/month/year string is built first and passed as the pattern, so its numbers have
        // no zero padding.
        return now.format(date + "/" + month + "/" + year);
    }

    public String currentNow() {
        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
       return now.format("%Y-%m-%d %H:%M:%S.000");
    }
}
