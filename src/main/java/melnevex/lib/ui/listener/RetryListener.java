/*
 * Callback for a retry request and for selecting a page index.
 */
package melnevex.lib.ui.listener;

public interface RetryListener {

    void onRetry();

    void onSelectIndex(int pageIndex);
}
