/*
 * Supplies an event name to the category-list hooks of BaseAnalyticsTracker.
 */
package melnevex.lib.analytic;

public interface EventNameProvider {

    String getEventName();
}
