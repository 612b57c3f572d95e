/*
 * Decrypts a growing encrypted audio file on a background thread and hands each plaintext chunk to
 * registered listeners. prepare() builds the AES key by XOR-ing two decoded key strings and sets
 * up the cipher; the constructor calls it, so decryptFile() can start right away. The worker reads
 * the same file the download writes into. It waits in two-second sleeps for more bytes until the
 * ObStreamAudio reports the download complete, then ends with onFinished, onStop or onError.
 * mDecryptedSize is also the resume offset, so a later decryptFile() call skips bytes already
 * delivered.
 */
package melnevex.lib.v3.audio;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import melnevex.lib.HashEncoder;
import melnevex.lib.v3.audio.player.model.ObStreamAudio;

import org.apache.commons.io.IOUtils;

public class ObAudioCrypto {

    protected String mKeyString;
    protected SecretKeySpec mKey;
    protected Cipher mCipher;
    /**
     * Raw XOR-combined key bytes built by prepare(); null until prepare() succeeds.
     */
    private byte[] key;
    protected String mAlgorithm = "AES/ECB/NoPadding";
    /**
     * The worker overwrites this with mMaxBlockSize when it starts, so a value set earlier does
     * not survive into a run.
     */
    private int mBlockSize = 256;
    private FileInputStream mEncryptFileInputStream;
    private long mDecryptCursor = 0;
    private int mMaxBlockSize = 1024;
    private int mMinBlockSize = 16;
    protected String mKey1 = "", mKey2 = "";
    private long mCacheSize;
    // local file to be cryt/decrypt
    private File mFile, mEncryptFile;
    /**
     * Once true, prepare() returns at once without rebuilding the key or cipher.
     */
    protected boolean mPrepare = false;
    protected Thread mDecryptThread;
    /**
     * Shared between the caller's thread and the worker, which reads it only after a chunk or
     * before a wait, so a stop takes effect at the next read, not instantly.
     */
    private boolean mStop = false;
    /**
     * Count of plaintext bytes delivered so far. With NoPadding, output length equals input
     * length, so this is also the number of encrypted bytes consumed.
     */
    private long mDecryptedSize = 0;
    private ArrayList<ObAudioCryptoListener> mListeners = new ArrayList<>();
    private final ObStreamAudio mObStreamAudio;
    private boolean mIsFinishedDecrypt = false;

    public boolean isFinishedDecrypt() {
        return mIsFinishedDecrypt;
    }

    public void setIsFinishedDecrypt(boolean isDecrypt) {
        mIsFinishedDecrypt = isDecrypt;
    }

    private void notifyStop() {
        for (ObAudioCryptoListener listener : mListeners) {
            listener.onStop();
        }
    }

    public byte[] getPreparedKey() {
        return key;
    }

    /**
     * Idempotent once it succeeds; after a failure it returns false and may be called again, for
     * example after new keys are set.
     */
    public boolean prepare() {
        if (mPrepare)
            return true;

        try {
            byte[] key1 = HashEncoder.toBytes(mKey1);
            byte[] key2 = HashEncoder.toBytes(mKey2);

            // The key length comes from key1. If key2 is shorter, the loop throws inside the try
            // and prepare() returns false. Two 16-byte halves give a 16-byte AES-128 key.
            key = new byte[key1.length];

            for (int i = 0; i < key.length; i++)
                key[i] = (byte) (key1[i] ^ key2[i]);

            mKeyString = HashEncoder.encode(key);

            mKey = new SecretKeySpec(key, "AES");
            mCipher = Cipher.getInstance(mAlgorithm);

            // The cipher is only ever put in decrypt mode; each doFinal below leaves it ready for
            // the next buffer under the same key.
            mCipher.init(Cipher.DECRYPT_MODE, mKey);
            // Creating the target file here lets the worker open it even before the first
            // downloaded byte arrives.
            mEncryptFile.createNewFile();

            mPrepare = true;
        } catch (Exception je) {
            mPrepare = false;
            je.printStackTrace();
        }

        return mPrepare;
    }

    /**
     * A failed prepare() is not thrown to the caller; check isPrepare() after construction.
     */
    public ObAudioCrypto(String key1, String key2, File source, File target, ObStreamAudio obStreamAudio) {
        mKey1 = key1;
        mKey2 = key2;
        mFile = source;
        mEncryptFile = target;
        mObStreamAudio = obStreamAudio;
        prepare();
    }

    /**
     * Stays a no-op once the finished flag is set; that flag changes only through
     * setIsFinishedDecrypt. Each call starts a fresh thread running mRunnale.
     */
    public void decryptFile() {
        if (isFinishedDecrypt()) {
            return;
        }

        mStop = false;
        mDecryptThread = new Thread(mRunnale);
        mDecryptThread.start();
    }

    private Runnable mRunnale = new Runnable() {
        @Override
        public void run() {
            try {

                Log.d("Kavo.ObAudioCryto", "mRunnale Decrypt");
                mBlockSize = mMaxBlockSize;
                mStop = false;
                // Resume point: after three full 1024-byte buffers were delivered, a new run skips
                // 3072 encrypted bytes.
                long skipByteCount = mDecryptedSize;
                Log.d("Kavo.ObAudioCryto", "mRunnale Decrypt skipByteCount at : " + skipByteCount);

                Log.d("Kavo.ObAudioCryto", "mRunnale Decrypt mEncryptFile length is : " + mEncryptFile.length());
                if (!mEncryptFile.exists()) {
                    mEncryptFile.createNewFile();
                }

                mEncryptFileInputStream = new FileInputStream(mEncryptFile);
                mEncryptFileInputStream.skip(skipByteCount);

                // 1024 is a multiple of the 16-byte AES block, so each full buffer decrypts on its
                // own under ECB.
                byte[] buffer = new byte[1024];
                int bufferIndex = 0;

                while (true) {

                    // Short reads only fill part of the buffer; later reads continue at
                    // bufferIndex until all 1024 bytes are present.
                    int l_read = mEncryptFileInputStream.read(buffer, bufferIndex, buffer.length - bufferIndex);

                    // End of data counts as final only when the download has completed; otherwise
                    // EOF just means the writer has not caught up.
                    if (l_read <= -1 && mObStreamAudio.isDownloaded())
                        break;
                    else if (l_read == -1) {
                        // wait for the download to append more data
                        if (mStop)
                            break;
                        // Polls every two seconds for appended bytes; stop is checked before each
                        // sleep, so a stop during a wait takes up to one sleep to be noticed.
                        Thread.sleep(2000);
                    } else {

                        bufferIndex += l_read;

                        if (bufferIndex == buffer.length) {
                            // ECB has no chaining, so each full buffer decrypts independently of
                            // the ones before it.
                            byte[] decodeBuffer = mCipher.doFinal(buffer);
                            notifyChunk(decodeBuffer);
                            bufferIndex = 0;
                        }
                        if (mStop)
                            break;
                    }

                }

                // The tail shorter than 1024 bytes is decrypted only when the download is
                // complete. When stopping early it is dropped and not counted, so the next run
                // reads it again from the skip offset.
                if (mObStreamAudio.isDownloaded() && bufferIndex > 0)
                {
                    byte[] decodeForLeft = Arrays.copyOf(buffer, bufferIndex);
                    byte[] decodeBuffer = mCipher.doFinal(decodeForLeft);
                    notifyChunk(decodeBuffer);
                }

                mEncryptFileInputStream.close();

                // A stop requested during the run wins over completion, even if all data was read.
                if (mStop) {
                    notifyStop();
                } else {
                    notifyFinish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyError();

            } finally {
                IOUtils.closeQuietly(mEncryptFileInputStream);
            }
        }
    };

    public void setCacheSent(long l_cacheSent) {
        mCacheSize = l_cacheSent;
    }

    @Deprecated
    protected void decryptSingle(FileInputStream raf, byte[] buffer) {
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File Decrypt_Stream) {
        mFile = Decrypt_Stream;
    }

    private File getEncryptFile() {
        return mEncryptFile;
    }

    public void setEncryptFile(File target) {
        mEncryptFile = target;
    }

    public long getDecryptCursor() {
        return mDecryptCursor;
    }

    public void setDecryptCursor(long mDecryptCursor) {
        this.mDecryptCursor = mDecryptCursor;
    }

    public FileInputStream getEncryptFileInputStream() {
        return mEncryptFileInputStream;
    }

    public void setEncryptFileInputStream(FileInputStream encryptFileInputStream) {
        this.mEncryptFileInputStream = encryptFileInputStream;
    }

    public String getAlgorithm() {
        return mAlgorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.mAlgorithm = algorithm;
    }

    public int getBlockSize() {
        return mBlockSize;
    }

    public void setBlockSize(int sKBlockSize) {
        this.mBlockSize = sKBlockSize;
    }

    public String getKey1() {
        return mKey1;
    }

    public void setKey1(String key1) {
        this.mKey1 = key1;
    }

    public String getKey2() {
        return mKey2;
    }

    public void setKey2(String key2) {
        this.mKey2 = key2;
    }

    public String getKeyString() {
        return mKeyString;
    }

    public void setKeyString(String keyString) {
        this.mKeyString = keyString;
    }

    public SecretKeySpec getKey() {
        return mKey;
    }

    public void setKey(SecretKeySpec key) {
        this.mKey = key;
    }

    public Cipher getCipher() {
        return mCipher;
    }

    public void setCipher(Cipher cipher) {
        this.mCipher = cipher;
    }

    public boolean isPrepare() {
        return mPrepare;
    }

    public void setPrepare(boolean prepare) {
        this.mPrepare = prepare;
    }

    public void addListener(ObAudioCryptoListener listener) {
        mListeners.add(listener);
    }

    public boolean removeListener(ObAudioCryptoListener listener) {
        return mListeners.remove(listener);
    }

    public ObAudioCryptoListener removeListener(int index) {
        return mListeners.remove(index);
    }

    public void notifyFinish() {
        for (ObAudioCryptoListener listener : mListeners) {
            listener.onFinished();
        }
    }

    public void setDecryptedSize(long l_DecryptedSize) {
        this.mDecryptedSize = l_DecryptedSize;
    }

    public long getDecryptedSize() {
        return mDecryptedSize;
    }

    /**
     * Listeners run on the worker thread. The counter grows only after every listener has taken
     * the chunk, so the resume offset always covers delivered data.
     */
    public void notifyChunk(byte[] b) {
        for (ObAudioCryptoListener listener : mListeners) {
            listener.onDecryptChunk(b);
        }
        mDecryptedSize += b.length;
    }

    /**
     * Exceptions from listeners are swallowed, so a throwing listener stops the remaining
     * listeners from being told but does not escape the worker.
     */
    public void notifyError() {
        try {
            for (ObAudioCryptoListener listener : mListeners) {
                listener.onError();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only raises the flag; the worker finishes its current step, closes the file and then calls
     * onStop.
     */
    public void shouldStop() {
        mStop = true;
    }

}
