/*
 * Callback with a single onDismiss method, called without arguments.
 */
package melnevex.lib.ui.listener;

public interface DismissListener {

    void onDismiss();
}
