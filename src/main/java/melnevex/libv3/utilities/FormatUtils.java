/*
 * Converts dp to whole pixels for the device display and formats numbers for display, either
 * shortened with K or M suffixes or in the default locale's number style.
 */
package melnevex.libv3.utilities;

import android.content.Context;
import android.util.TypedValue;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FormatUtils {

    public static int dpToPx(Context context, float dp) {

        // Rounds up, so 1.5 dp at density 1.5 (2.25 px) gives 3 px, and a positive size never
        // drops to 0.
        return (int) Math.ceil(TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        dp,
                        context.getResources().getDisplayMetrics()));
    }

    public static String formatCompact(float num) {
        // Keeps at most one decimal: 999 gives "999", 1500 gives "1.5K" and 2,340,000 gives
        // "2.3M". Negative numbers always take the first branch.
        DecimalFormat df = new DecimalFormat("#,###,###,###,###.#");
        if(num < 1000) {
            return df.format(num);
        } else if(num < 1000000) {
            return df.format(num / 1000) + "K";
        } else {
            return df.format(num / 1000000) + "M";
        }
    }

    public static String formatNumber(float num) {
        return NumberFormat.getNumberInstance().format(num);
    }
}
