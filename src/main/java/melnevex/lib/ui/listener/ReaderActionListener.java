/*
 * Three no-argument callbacks for a reader being opened, closed or refreshed.
 */
package melnevex.lib.ui.listener;

public interface ReaderActionListener {

    void onOpen();

    void onClose();

    void onRefresh();
}
