package com.nostra13.universalimageloader.core.decode;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import melnevex.lib.AppUtils;
import melnevex.lib.debug.DebugSettings;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import melnevex.lib.v3.utils.Utils;

public class ObImageDecoder extends BaseImageDecoder {
    private static final String PERSON_ENCYPT_URI_PREFIX = "penfile://";
    private static final String SCHEME_PERSON_ENCYPT = "penfile";

    private static final String ENCYPT_URI_PREFIX = "enfile://";
    private static final String SCHEME_ENCYPT = "enfile";
    private Context mContext;

    public ObImageDecoder(Context context) {
        // The base decoder's logging flag is on for non-release builds.
        super(!DebugSettings.BuildMode.isRelease(context));
        mContext = context;
    }

    @Override
    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
        return super.decode(decodingInfo);
    }

    @Override
    protected InputStream getImageStream(ImageDecodingInfo decodingInfo) throws IOException {
        // Runs before the stream is opened, so a network request can happen on the decoding thread
        // and cache eviction precedes the load.
        doEtag(decodingInfo);
        String uri = decodingInfo.getImageUri();
        if(uri.startsWith(ENCYPT_URI_PREFIX)) {
            // The prefix is stripped and the rest used as a file path, read with the false flag.
            String path = uri.substring(ENCYPT_URI_PREFIX.length());
            byte[] unEncyrptStream = AppUtils.readFile(new File(path), false);
            return new ByteArrayInputStream(unEncyrptStream);
        } else if (uri.contains("objp") || uri.contains("obpn")) {
            // The whole URI is used as the file path and read through readFileDecrypted.
            byte[] unEncyrptStream = AppUtils.readFileDecrypted(new File(uri), true, false);
            return new ByteArrayInputStream(unEncyrptStream);
        }
        if(uri.startsWith(ENCYPT_URI_PREFIX)) {
            return super.getImageStream(decodingInfo);
        }
        return super.getImageStream(decodingInfo);
    }

    private void doEtag(ImageDecodingInfo decodingInfo) {
        if(decodingInfo.getImageUri().contains("http")) {
            if(Utils.isNetworkConnected(mContext)) {
                int startIndex = decodingInfo.getImageKey().indexOf(decodingInfo.getTargetSize().toString()) - 1;
                String link = decodingInfo.getImageKey().substring(0, startIndex);
                SharedPreferences prefs = SharedPreferenceUtils.getEtagPreference(mContext);
                // A link with no stored expiry reads 0, so it is always checked.
                long expired = prefs.getLong("expired_" + link, 0);
                long diff = expired - System.currentTimeMillis();
                if(diff < 0) {
                    checkEtag(link);
                }
            }
        }
    }

    private void checkEtag(String link) {
        try {
            // Reading a header field opens the connection, so this is a network request.
            URL url = new URL(link);
            URLConnection urlConnection = url.openConnection();
            String etag = urlConnection.getHeaderField("ETag");
            SharedPreferences prefs = SharedPreferenceUtils.getEtagPreference(mContext);
            String storeEtag = prefs.getString(link, "");
            // A matching ETag keeps the cached image and extends the expiry by 1000 * 60 * 30 =
            // 1,800,000 ms, thirty minutes.
            if (storeEtag.equals(etag)) {
                prefs.edit().putString(link, etag)
                        .putLong("expired_" + link, System.currentTimeMillis() + (1000 * 60 * 30))
                        .apply();
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on a changed or never stored ETag, or an IOException; the cached image is then
        // dropped so the next load fetches it again.
        String key = link.toString();
        File discLink = ImageLoader.getInstance().getDiscCache().get(key);
        if(discLink.exists()) {
            discLink.delete();
        }
        MemoryCache memCache = ImageLoader.getInstance().getMemoryCache();
        // Memory keys carry a size suffix, so every entry whose key contains the link is removed.
        for(String memKey : memCache.keys()) {
            if(memKey.contains(key)) {
                memCache.remove(memKey);
            }
        }
    }

    @Override
    protected BitmapFactory.Options prepareDecodingOptions(ImageSize imageSize, ImageDecodingInfo decodingInfo) {
        return super.prepareDecodingOptions(imageSize, decodingInfo);
    }
}
