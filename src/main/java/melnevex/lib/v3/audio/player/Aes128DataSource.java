package melnevex.lib.v3.audio.player;

import com.google.android.exoplayer.i.i_2;
import com.google.android.exoplayer.i.j_2;
import com.google.android.exoplayer.i.k_2;
import com.google.android.exoplayer.j.b_2;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Aes128DataSource implements i_2 {

    private final i_2 upstream;
    private final byte[] encryptionKey;

    private CipherInputStream cipherInputStream;

    public Aes128DataSource(i_2 upstream, byte[] encryptionKey) {
        this.upstream = upstream;
        this.encryptionKey = encryptionKey;
    }

    @Override
    public long open(k_2 dataSpec) throws IOException {
        Cipher cipher;
        try {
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

        cipherInputStream = new CipherInputStream(new j_2(upstream, dataSpec), cipher);
        // Length of the decrypted stream is unknown
        return -1;
    }

    @Override
    public void close() throws IOException {
        cipherInputStream = null;
        upstream.close();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        b_2.b(cipherInputStream != null);
        int bytesRead = cipherInputStream.read(buffer, offset, readLength);
        if (bytesRead < 0) {
            return -1;
        }
        return bytesRead;
    }

}
