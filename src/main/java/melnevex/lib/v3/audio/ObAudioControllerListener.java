/*
 * Callbacks a controller uses to report an audiobook's download start, readiness, completion and
 * error codes.
 */
package melnevex.lib.v3.audio;

public interface ObAudioControllerListener {
    boolean isCancelProcess();

    void onReadyToOpenAudioBook(ObAudioBook mBook);
    void onStartDownloadAudioBook(ObAudioBook mBook);
    void onDownloadedAudioBook(ObAudioBook mBook);
    void onError(int errorCode);

}
