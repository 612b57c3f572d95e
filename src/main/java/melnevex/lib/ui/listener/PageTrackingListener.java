/*
 * Callback that takes one int, begin, through readerTrackingPages.
 */
package melnevex.lib.ui.listener;

public interface PageTrackingListener {

    void readerTrackingPages(int begin);
}
