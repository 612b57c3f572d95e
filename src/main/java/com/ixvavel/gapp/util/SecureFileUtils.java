package com.ixvavel.gapp.util;

import com.ixvavel.gapp.helper.Codec;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of lane content: section text is stored encrypted (the AES format with 500 key
 * iterations that FileManager.decryptToString reads) under the encoded form of its path.
 */
public class SecureFileUtils {
    private static final String TAG = LogUtil.tag(SecureFileUtils.class);
    private static final int KEY_ITERATIONS = 500;

    public static boolean isFile(String path) {
        return path != null && new File(path).isFile();
    }

    /**
     * Whether the encrypted copy of path, stored under Codec.encodeLocalPath(path), exists.
     */
    public static boolean isSecureFile(String path) {
        return path != null && new File(Codec.encodeLocalPath(path)).isFile();
    }

    /**
     * Encrypts the text with the key and writes it to out, which is closed afterwards.
     */
    public static boolean writeSecure(String content, OutputStream out, String key) {
        if (out == null || content == null) {
            return false;
        }
        try {
            byte[] encrypted = new AES256JNCryptor(KEY_ITERATIONS).encryptData(content.getBytes("UTF-8"),
                    key.toCharArray());
            out.write(encrypted);
            return true;
        } catch (IOException | CryptorException e) {
            LogUtil.error(TAG, "Can't write secure content", e);
            return false;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Reads all of in, encrypts it with the key and writes it to out; both streams are closed.
     */
    public static boolean copySecure(InputStream in, OutputStream out, String key) {
        try {
            String content = IOUtils.toString(in, "UTF-8");
            return writeSecure(content, out, key);
        } catch (IOException e) {
            LogUtil.error(TAG, "Can't copy secure content", e);
            IOUtils.closeQuietly(out);
            return false;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public static boolean deleteDirectory(String path) {
        try {
            FileUtils.deleteDirectory(new File(path));
            return true;
        } catch (IOException e) {
            LogUtil.error(TAG, "Can't delete " + path, e);
            return false;
        }
    }
}
