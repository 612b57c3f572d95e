/*
 * Display commands for a reader screen: title, loading, page, overall and per-page progress, and
 * warning, message or error text.
 */
package melnevex.lib.ui.listener;

public interface ReaderControl {

    void showTitle(String title);

    void showLoading();

    void showPage(int pageNo);

    void setProgress(int progress);

    void updatePageProgress(int pageNo, int progress);

    void showWarning(String message);

    void showMessage(String message);

    void showError(String message);
}
