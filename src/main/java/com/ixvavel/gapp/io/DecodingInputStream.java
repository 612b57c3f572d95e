package com.ixvavel.gapp.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a media file as FileManager.writeXorStreamWithProgress stored it: the first 100000 bytes
 * are XORed with the key's bytes (key byte at position mod key length), the rest is plain.
 */
public class DecodingInputStream extends FilterInputStream {
    public static final int ENCODED_LENGTH = 100000;

    private final byte[] key;
    private long position;

    public DecodingInputStream(InputStream in, String key) {
        super(in);
        this.key = key.getBytes();
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b < 0) {
            return b;
        }
        b = decode((byte) b, position) & 0xff;
        position++;
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int n = super.read(buffer, offset, count);
        for (int i = 0; i < n; i++) {
            buffer[offset + i] = decode(buffer[offset + i], position + i);
        }
        if (n > 0) {
            position += n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        position += skipped;
        return skipped;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    private byte decode(byte b, long at) {
        if (at >= ENCODED_LENGTH) {
            return b;
        }
        return (byte) (b ^ key[(int) (at % key.length)]);
    }
}
