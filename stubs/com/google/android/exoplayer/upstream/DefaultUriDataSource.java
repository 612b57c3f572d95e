// Plain stand-in for ExoPlayer 1.x (a media engine, not rebuilt; com.google.android.exoplayer 1.x is not served): the uri source that
// the app's data sources wrap. The player decodes nothing, so no source is opened or read here.
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.IOException;

public final class DefaultUriDataSource implements DataSource {

    public DefaultUriDataSource(Context context, DefaultBandwidthMeter bandwidthMeter, String userAgent) {
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        throw new IOException("nothing is decoded, so no uri is read");
    }

    @Override
    public void close() {
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        throw new IOException("nothing is decoded, so no uri is read");
    }
}
