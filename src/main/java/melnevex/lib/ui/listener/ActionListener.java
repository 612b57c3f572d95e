/*
 * Callback with one no-argument method, onAction, to run an action.
 */
package melnevex.lib.ui.listener;

public interface ActionListener {
    void onAction();
}
