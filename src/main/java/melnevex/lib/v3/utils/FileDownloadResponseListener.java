/*
 * Callbacks reporting a file download's total size, its progress and its completion.
 */
package melnevex.lib.v3.utils;

public interface FileDownloadResponseListener {
    void dataSize(int size);

    void recived(int progress);

    void finished();
}
