/*
 * Drops clicks that come too soon after the previous one and passes the rest to onThrottledClick;
 * the gap is intervalMs when given, else 600 ms.
 */
package melnevex.lib.ui.listener;

import android.os.SystemClock;
import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {

    private static final long DEFAULT_INTERVAL = 600;

    private long lastClickTime;
    // -404 means no custom interval was given and DEFAULT_INTERVAL applies
    private long intervalMs = -404;

    public ThrottledClickListener() {
    }

    public ThrottledClickListener(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        long elapsedTime = now - lastClickTime;
        // Updated even for dropped clicks, so under the default, taps 500 ms apart keep being
        // dropped after the first because each gap is at most 600.
        lastClickTime = now;

        if (intervalMs != -404) {
            if (elapsedTime <= intervalMs) {
                return;
            }
        } else if (elapsedTime <= DEFAULT_INTERVAL) {
            return;
        }

        onThrottledClick(v);
    }

    public abstract void onThrottledClick(View v);

}
