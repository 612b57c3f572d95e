/*
 * Callbacks that ObStreamAudio fans out to every registered listener for download start, progress,
 * completion, loss of connection and errors, and for decryption chunks, completion and errors.
 */
package melnevex.lib.v3.audio.player.model;

public interface ObStreamAudioListener {
    public void onStart();

    public void onNoConnection();

    public void onDownloadChunk(ObStreamAudio obadudio, int percent);

    public void onDownloaded();

    public void onDownloadError(int e);

    public void onDecrypted();

    public void onDecryptChunk(byte[] data);

    public void onDecryptError();

    public void onFinish();
}
