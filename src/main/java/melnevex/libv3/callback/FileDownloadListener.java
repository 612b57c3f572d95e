/*
 * Download callbacks: start, cancel, and a finished file that is ready or failed.
 */
package melnevex.libv3.callback;

import java.io.File;

public interface FileDownloadListener {

    void onFileReady(File file);

    void onFileFailed(File file);

    void onDownloadStarted();

    void onDownloadCancelled();
}
