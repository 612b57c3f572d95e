/*
 * Reports progress changes, then completion with the maximum progress value.
 */
package melnevex.lib.ui.listener;

public interface ProgressListener {

    void onProgressChanged(int progress);

    void onProgressComplete(int maxProgress);
}
