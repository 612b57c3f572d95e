package melnevex.lib.v3.security.cryptography;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives a fixed key from a seed with SHA-1, the same key for the same seed on every device,
 * as a seeded SHA1PRNG once gave. It only keeps the app's own cache files apart from other
 * readers; it is no protection against anyone who has the seed (hence the name).
 */
public final class InsecureSHA1PRNGKeyDerivator {

    private InsecureSHA1PRNGKeyDerivator() {
    }

    /** keySizeInBytes bytes: SHA-1 of the seed and a block counter, block after block. */
    public static byte[] deriveInsecureKey(byte[] seed, int keySizeInBytes) {
        MessageDigest sha1;
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] key = new byte[keySizeInBytes];
        int filled = 0;
        for (int counter = 0; filled < keySizeInBytes; counter++) {
            sha1.reset();
            sha1.update(seed);
            sha1.update(new byte[]{(byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter});
            byte[] block = sha1.digest();
            int n = Math.min(block.length, keySizeInBytes - filled);
            System.arraycopy(block, 0, key, filled, n);
            filled += n;
        }
        return key;
    }
}
