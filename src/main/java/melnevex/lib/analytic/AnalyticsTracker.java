/*
 * Singleton helper that filters tracking calls: trackIfNotEmpty and trackWithParams return at once
 * for a null or empty label, and otherwise classify the event through isPageEvent. isPageEvent
 * matches page-navigation and Discover event names taken from both tracker base classes.
 */
package melnevex.lib.analytic;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {
    private static AnalyticsTracker instance;

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void trackIfNotEmpty(String label, String event) {
        if (TextUtils.isEmpty(label)) return;
        isPageEvent(event);
    }

    public void trackWithParams(String label, String event, Map<String, String> params) {
        if (TextUtils.isEmpty(label)) return;
        isPageEvent(event);
    }

    public void checkEmpty(String label, String event) {
        TextUtils.isEmpty(label);
    }

    private Map<String, Object> copyParams(Map<String, String> params){
        Map<String, Object> trackParam = new HashMap<>();
        for(String key: params.keySet()){
            trackParam.put(key, params.get(key));
        }
        return trackParam;
    }

    /**
     * A switch on a String compares with equals(), so "Discover:Books" returns true and "Page
     * Shared" returns false; a null event throws NullPointerException before any case is tested.
     */
    private boolean isPageEvent(String event){
        switch (event){
            case BaseTracker.PAGE_ENTERED:
            case BaseTracker.PAGE_EXIT:
            case BaseTracker.PAGE_ZOOMED:
            case BaseAnalyticsTracker.DISCOVER_BOOKS:
            case BaseAnalyticsTracker.DISCOVER_MAGAZINES:
            case BaseAnalyticsTracker.DISCOVER_AUDIOS:
            case BaseAnalyticsTracker.DISCOVER_DISNEY:
                return true;
            default:
                return false;
        }
    }

}
