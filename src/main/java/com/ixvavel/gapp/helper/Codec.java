/*
 * Derives per-device hash strings and hashed file paths. buildDeviceKey reads a device id cached
 * in the "ixvavel" preferences, creating and committing it on first use, then hashes it together
 * with a constant and the given text. encryptForDevice XORs the key for empty text with the key
 * for the message and hashes the result. encodeLocalPath hashes only the last component of a
 * slash-separated path.
 */
package com.ixvavel.gapp.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvavel.gapp.network.RequestManager;
import com.ixvavel.gapp.util.AppUtils;

import common.checks.Checks;

public class Codec {

    /**
     * Each message byte, in the platform default charset, is XORed with the key repeated
     * cyclically: with a 3-byte key, message byte 4 uses key byte 4 % 3 = 1.
     */
    public static String xorEncode(String key, String message) {
        byte[] keyBytes = key.getBytes();
        byte[] messageBytes = message.getBytes();
        byte[] resultBytes = new byte[messageBytes.length];
        for (int i = 0; i < messageBytes.length; ++i) {
            resultBytes[i] = (byte) (messageBytes[i] ^ keyBytes[i % keyBytes.length]);
        }
        return new String(resultBytes);
    }

    /**
     * Same operation as xorEncode, since XOR with the same key bytes undoes itself.
     */
    public static String xorDecode(String key, String message) {
        byte[] keyBytes = key.getBytes();
        byte[] messageBytes = message.getBytes();
        byte[] resultBytes = new byte[messageBytes.length];
        for (int i = 0; i < messageBytes.length; ++i) {
            resultBytes[i] = (byte) (messageBytes[i] ^ keyBytes[i % keyBytes.length]);
        }
        return new String(resultBytes);
    }

    public static String encryptForDevice(String message) {
        String key = getDefaultKey();
        String password = buildDeviceKey(message);
        String result = xorEncode(key, password);
        return AppUtils.md5Hash(result);
    }

    public static String buildDeviceKey(String text) {
        Context context = RequestManager.getInstance().getContext();
        SharedPreferences prefs = context.getSharedPreferences("ixvavel", Context.MODE_PRIVATE);

        String deviceId = prefs.getString("device_id", null);
        // An absent or empty cached id is replaced from AppUtils.getDeviceId and committed, so
        // later calls reuse that id.
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = AppUtils.getDeviceId(context);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("device_id", deviceId);
            editor.commit();
        }
        // A null text hashes the same as an empty one, so buildDeviceKey(null) equals
        // getDefaultKey().
        String key = "YOUR_DEVICE_KEY_SALT" + (text == null ? "" : text);
        key = deviceId + key;

        return AppUtils.md5Hash(key);
    }

    public static String getDefaultKey() {
        return buildDeviceKey("");
    }

    // Replaces the last path component with its hash.
    public static String encodeLocalPath(String path) {
        Checks.checkNotNull("Local path must be not null", (Object) path);
        Checks.checkNotEmpty("", path);
        // String.split drops trailing empty parts, so "a/b/" hashes "b" and loses its final slash,
        // while "/a/b" keeps its leading slash through the empty first part.
        String[] components = path.split("/");
        components[components.length - 1] = AppUtils.md5Hash(components[components.length - 1]);
        return TextUtils.join("/", components);
    }

}
