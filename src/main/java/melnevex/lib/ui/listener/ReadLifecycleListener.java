/*
 * Callbacks for finished data reading, given a long time, and for UI preparation.
 */
package melnevex.lib.ui.listener;

public interface ReadLifecycleListener {

    void onFinishReadData(long time);

    void onPrepareUI();
}
