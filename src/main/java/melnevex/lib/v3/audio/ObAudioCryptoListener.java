/*
 * Receives ObAudioCrypto's output on its worker thread: decrypted chunks in file order, then an
 * end-of-run callback.
 */
package melnevex.lib.v3.audio;

public interface ObAudioCryptoListener {
    void onDecryptChunk(byte[] chunk);
    void onFinished();

    void onError();

    void onStop();
}
