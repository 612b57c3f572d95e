package com.nostra13.universalimageloader.core.decode;

import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import melnevex.lib.AppUtils;
import melnevex.lib.CaptionDialogFragment;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import melnevex.lib.v3.utils.Utils;

public class ObImageDownloader extends BaseImageDownloader {
    public static final String ENCYPT_URI_PREFIX = "enfile://";
    private static final String SCHEME_ENCYPT = "enfile";
    private Context mContext;

    public ObImageDownloader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        if(imageUri.startsWith(ENCYPT_URI_PREFIX)) {
            // The prefix is stripped and the rest used as a file path, read with the false flag.
            String path = imageUri.substring(ENCYPT_URI_PREFIX.length());
            byte[] unEncyrptStream = AppUtils.readFile(new File(path), false);
            return new ByteArrayInputStream(unEncyrptStream);
        } else if (imageUri.contains("objp") || imageUri.contains("obpn")) {
            // These substrings are checked before the .ob test, so they take the readFileDecrypted
            // call with true as its first flag.
            byte[] unEncyrptStream = AppUtils.readFileDecrypted(new File(imageUri), true, false);
            return new ByteArrayInputStream(unEncyrptStream);
        } else {
            if(imageUri.contains(".ob")) {
                // Same reader as above but with false as the first flag.
                byte[] unEncyrptStream = AppUtils.readFileDecrypted(new File(imageUri), false, false);
                return new ByteArrayInputStream(unEncyrptStream);
            }
        }
        return super.getStreamFromOtherSource(imageUri, extra);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        if (Utils.isNetworkConnected(mContext)) {
            if (imageUri.contains("http")) {
                URL url = new URL(imageUri);
                URLConnection connection = url.openConnection();
                String etag = connection.getHeaderField("ETag");
                // With no ETag header nothing is stored and the base downloader loads the URI
                // itself.
                if (etag != null) {
                    SharedPreferences prefs = SharedPreferenceUtils.getEtagPreference(mContext);
                    // Stored under the full URI, the same string ObImageDecoder cuts from the
                    // image key, with the expiry thirty minutes ahead.
                    prefs.edit().putString(imageUri, etag)
                            .putLong("expired_" + imageUri, System.currentTimeMillis() + (1000 * 60 * 30))
                            .apply();
                    InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                    return new CaptionDialogFragment(inputStream);
                }
            }
        }
        return super.getStreamFromNetwork(imageUri, extra);
    }
}
