/*
 * Callback reporting a selection change by row, position and left flag.
 */
package melnevex.libv3.ui.topseller;

public interface PositionListener {
    void onSelectionChanged(int row, int position, boolean left);
}
