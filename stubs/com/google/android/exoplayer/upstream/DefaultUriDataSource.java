// Plain stand-in for ExoPlayer 1.x (a media engine, not rebuilt; com.google.android.exoplayer 1.x is not served): reads a uri: file, content and asset uris through the
// platform, http(s) through HttpURLConnection.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultUriDataSource implements DataSource {

    private final Context context;
    private final String userAgent;
    private InputStream in;
    private HttpURLConnection connection;

    public DefaultUriDataSource(Context context, DefaultBandwidthMeter bandwidthMeter, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Uri uri = dataSpec.uri;
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            in = new FileInputStream(uri.getPath());
        } else if ("content".equals(scheme) || "android.resource".equals(scheme)) {
            in = context.getContentResolver().openInputStream(uri);
        } else if ("asset".equals(scheme)) {
            String path = uri.getPath();
            in = context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
        } else {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            if (dataSpec.position > 0) {
                connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-");
            }
            in = connection.getInputStream();
            return dataSpec.length;
        }
        if (dataSpec.position > 0) {
            long skipped = in.skip(dataSpec.position);
            if (skipped < dataSpec.position) {
                throw new IOException("cannot skip to " + dataSpec.position);
            }
        }
        return dataSpec.length;
    }

    @Override
    public void close() throws IOException {
        try {
            if (in != null) {
                in.close();
            }
        } finally {
            in = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (in == null) {
            throw new IOException("not open");
        }
        return in.read(buffer, offset, readLength);
    }
}
