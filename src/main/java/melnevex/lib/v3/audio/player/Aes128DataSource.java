/*
 * Wraps another ExoPlayer DataSource and decrypts its bytes with AES in ECB mode without padding,
 * using the key given at construction. open builds and initialises a new Cipher, then layers a
 * CipherInputStream over a DataSourceInputStream reading the upstream source for the given
 * DataSpec. read pulls decrypted bytes from that stream, and close drops it and closes upstream.
 * open must come before read, which asserts that the stream exists.
 */
package melnevex.lib.v3.audio.player;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.util.Assertions;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Aes128DataSource implements DataSource {

    private final DataSource upstream;
    private final byte[] encryptionKey;

    private CipherInputStream cipherInputStream;

    public Aes128DataSource(DataSource upstream, byte[] encryptionKey) {
        this.upstream = upstream;
        this.encryptionKey = encryptionKey;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Cipher cipher;
        try {
            // Each open builds its own Cipher, so a reopened source decrypts from a fresh state;
            // provider and key failures are rethrown unchecked instead of as IOException.
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException(e);
        }

        SecretKeySpec encryptionKeySpec = new SecretKeySpec(encryptionKey, "AES");
        try {
            cipher.init(Cipher.DECRYPT_MODE, encryptionKeySpec);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }

        cipherInputStream = new CipherInputStream(new DataSourceInputStream(upstream, dataSpec), cipher);
        // Length of the decrypted stream is unknown
        return -1;
    }

    @Override
    public void close() throws IOException {
        // Clearing the stream makes any later read fail the state check until open is called
        // again.
        cipherInputStream = null;
        upstream.close();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        Assertions.checkState(cipherInputStream != null);
        int bytesRead = cipherInputStream.read(buffer, offset, readLength);
        // Any negative count from the stream is reported as -1, the end-of-input value DataSource
        // callers expect.
        if (bytesRead < 0) {
            return -1;
        }
        return bytesRead;
    }

}
