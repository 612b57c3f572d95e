package melnevex.lib.ui.interactive;

/** A widget drawn into the page that follows the finger while the reader drags on it. */
public interface InteractiveHitArea {

    void onDrag(float x, float y);

    /** True when the widget took the release (the page then ignores it). */
    boolean onRelease(float x, float y);
}
