package melnevex.libv3.utilities;

import melnevex.lib.analytic.AnalyticEvents;
import melnevex.lib.analytic.AnalyticsEvent;

/**
 * Tells the screens that list the user's wishes that the list changed (an item was added or
 * removed elsewhere), so that they load it again.
 */
public final class WishListManager {

    private static final WishListManager INSTANCE = new WishListManager();

    private WishListManager() {
    }

    public static WishListManager getInstance() {
        return INSTANCE;
    }

    public void notifyChanged() {
        AnalyticEvents.getInstance().publish(new AnalyticsEvent(AnalyticsEvent.REFRESH, null));
    }
}
