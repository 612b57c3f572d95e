/*
 * Callback interface that receives one selected int value.
 */
package melnevex.lib.ui.dialog;

public interface IntSelectionListener {
    public void onValueSelected(int value);
}
