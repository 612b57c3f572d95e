/*
 * Controls one ContentFormat download: start, pause, resume or cancel it, and query its state.
 */
package melnevex.lib.ui.listener;

import melnevex.lib.download.ContentFormat;

public interface DownloadController {

    void setItem(ContentFormat item);

    void start();

    void pause();

    void resume();

    void cancel();

    boolean isDownloading();

    boolean isPaused();
}
