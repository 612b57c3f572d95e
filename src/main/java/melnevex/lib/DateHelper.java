package melnevex.lib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The current time in the services' date format. */
public class DateHelper {

    public static String getCurrentDateTime() {
        return new SimpleDateFormat(DateFormatter.DATE_TIME_FORMAT, Locale.US).format(new Date());
    }
}
