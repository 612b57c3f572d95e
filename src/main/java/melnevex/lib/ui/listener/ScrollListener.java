/*
 * Callback that reports a scroll as horizontal and vertical int deltas.
 */
package melnevex.lib.ui.listener;

public interface ScrollListener {

    void onScroll(int dx, int dy);
}
