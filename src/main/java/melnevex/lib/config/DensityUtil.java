/*
 * Converts two fixed dp sizes to pixels using the display density. init must run first: until then
 * the getters return 0, and dpToPx needs the stored context.
 */
package melnevex.lib.config;

import android.content.Context;

/**
 * Pixel transform utility class.
 */
public class DensityUtil {

    private static Context appContext;

    // 80 dp in pixels
    private static int smallSizePx;
    // 160 dp in pixels
    private static int largeSizePx;
    //configure the density
    public static void init(Context context) {
        appContext = context;
        // Example: a density of 1.5 gives 120 and 240. The int cast drops any fraction.
        smallSizePx = (int) dpToPx(80);
        largeSizePx = (int) dpToPx(160);
    }

    public static int getSmallSizePx() {
        return smallSizePx;
    }

    public static int getLargeSizePx() {
        return largeSizePx;
    }

    private static float dpToPx(float p) {
        return p * appContext.getResources().getDisplayMetrics().density;
    }

}
