package crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * Security provider with a seedable "SHA1PRNG" random, so that the file keys that
 * CyptographyManager derives from a seed come out the same on every run and device (platform
 * SHA1PRNG implementations are not guaranteed to be seedable or to exist).
 */
public final class PurchaseFlow extends Provider {

    public PurchaseFlow() {
        super("Crypto", 1.0, "SHA1PRNG SecureRandom");
        put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
        put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
    }

    /**
     * SHA-1 based generator: the state is the digest of all seed material; each output block is
     * the digest of the state and a block counter. Seeded before first use, its output depends
     * only on the seed; unseeded, it seeds itself from the platform.
     */
    public static final class Sha1Prng extends SecureRandomSpi {
        private static final long serialVersionUID = 1L;
        private byte[] state;
        private long counter;
        private byte[] remainder = new byte[0];
        private int remainderOffset;

        public Sha1Prng() {
        }

        @Override
        protected synchronized void engineSetSeed(byte[] seed) {
            MessageDigest digest = sha1();
            if (state != null) {
                digest.update(state);
            }
            digest.update(seed);
            state = digest.digest();
            counter = 0;
            remainder = new byte[0];
            remainderOffset = 0;
        }

        @Override
        protected synchronized void engineNextBytes(byte[] bytes) {
            if (state == null) {
                engineSetSeed(new SecureRandom().generateSeed(20));
            }
            int filled = 0;
            while (filled < bytes.length) {
                if (remainderOffset >= remainder.length) {
                    MessageDigest digest = sha1();
                    digest.update(state);
                    long c = counter++;
                    for (int i = 0; i < 8; i++) {
                        digest.update((byte) (c >>> (8 * i)));
                    }
                    remainder = digest.digest();
                    remainderOffset = 0;
                }
                int n = Math.min(bytes.length - filled, remainder.length - remainderOffset);
                System.arraycopy(remainder, remainderOffset, bytes, filled, n);
                remainderOffset += n;
                filled += n;
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return new SecureRandom().generateSeed(numBytes);
        }

        private static MessageDigest sha1() {
            try {
                return MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
