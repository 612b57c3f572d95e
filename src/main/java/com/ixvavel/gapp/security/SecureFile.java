package com.ixvavel.gapp.security;

import com.ixvavel.gapp.io.DecodingInputStream;
import com.ixvavel.gapp.util.LogUtil;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A playable copy of an encoded media file (".private"): open() decodes it with the key into a
 * temporary file beside it, getPath() names that copy and close() deletes it.
 */
public class SecureFile {
    private static final String TAG = LogUtil.tag(SecureFile.class);

    private final File source;
    private final String key;
    private File decoded;

    public SecureFile(File source, String key) {
        this.source = source;
        this.key = key;
    }

    public boolean open() {
        close();
        File target = new File(source.getParentFile(), "." + source.getName() + ".play");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new DecodingInputStream(new FileInputStream(source), key);
            out = new FileOutputStream(target);
            IOUtils.copy(in, out);
            decoded = target;
            return true;
        } catch (IOException e) {
            LogUtil.error(TAG, "Can't decode " + source, e);
            target.delete();
            return false;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * The decoded copy's path, or the source's path when open() has not succeeded.
     */
    public String getPath() {
        return decoded != null ? decoded.getAbsolutePath() : source.getAbsolutePath();
    }

    public void close() {
        if (decoded != null) {
            decoded.delete();
            decoded = null;
        }
    }
}
