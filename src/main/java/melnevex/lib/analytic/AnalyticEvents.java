/*
 * Single shared Observable that hands each published analytics event to registered observers;
 * publish sets the changed flag first because notifyObservers delivers nothing without it.
 */
package melnevex.lib.analytic;

import java.util.Observable;

public class AnalyticEvents extends Observable {


    private static AnalyticEvents instance;

    private AnalyticEvents() {
    }

    public static AnalyticEvents getInstance() {
        if (instance == null) {
            instance = new AnalyticEvents();
        }
        return instance;
    }

    public void publish(AnalyticsEvent event) {
        this.setChanged();
        this.notifyObservers(event);
    }

}
