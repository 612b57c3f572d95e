/*
 * Callback that reports a new x and y position as two ints.
 */
package melnevex.lib.ui.listener;

public interface PositionListener {

    void onPositionChanged(int x, int y);
}
