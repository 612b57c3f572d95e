package melnevex.lib.progress;

import android.util.Log;

import java.text.DecimalFormat;

/**
 * Tracks progress of a current value against a maximum
 */
public class ProgressTracker {

    private double current;
    private double max;

    // 0 to 1
    private double fraction = 0;
    private String label = "0%";

    private static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("#.0%");

    public ProgressTracker() {
    }

    public String getLabel() {
        return label;
    }

    public double getPercent() {
        return 100*fraction;
    }

    /**
     * With current 50 and max 200 the fraction is 0.25 and the label is "25.0%". At or above max
     * it is held at 0.99 ("99.0%"). A max of 0 with current 0 gives NaN, which is not caught.
     */
    private void updateProgress() {

        double percent = 0.990; // prevent fraction to jump to 1 or greater
        // The assignment inside the condition only runs when current is not above max.
        if (current > max || (percent = current/max) >= 1) {
            percent = 0.990; // prevent fraction to jump to 1 or greater
        }
        Log.d("Tracker.progress", "c= "+current+" max = "+max + " " + percent);

        label = PERCENT_FORMAT.format(percent);
        fraction = percent;
    }

    public void setCurrent(double current) {
        this.current = current;
        updateProgress();
    }

    /**
     * Setting max before current gives 0/max, which is 0.
     */
    public void setMax(double max) {
        this.max = max;
        updateProgress();
    }
}
