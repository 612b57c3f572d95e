/*
 * Receives download progress and end states from ObAudioDownloader. Chunk callbacks come through
 * AsyncTask progress updates; the rest come from its background thread.
 */
package melnevex.lib.v3.audio;

public interface ObAudioDownloadListener {
    void onDownloadChunk(ObAudioDownloader downloader);
    void onDownloaded(ObAudioDownloader downloader);
    void onStop(ObAudioDownloader downloader);
    void onDownloadError(ObAudioDownloader downloader, int responseCode);
    void onNoConnection(ObAudioDownloader downloader);
}
