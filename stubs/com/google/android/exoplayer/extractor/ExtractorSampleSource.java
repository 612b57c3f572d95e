// Plain stand-in for ExoPlayer 1.x (a media engine, not rebuilt; com.google.android.exoplayer 1.x is not served): a sample source over a data source and extractors; it only
// holds them, and reads the duration from the header of a WAV file at the uri (data size / byte rate), decoding nothing.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class ExtractorSampleSource implements SampleSource {

    private final Uri uri;
    private final DataSource dataSource;
    private final Extractor[] extractors;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, DefaultAllocator allocator,
                                 int requestedBufferSize, Extractor... extractors) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.extractors = extractors;
    }

    @Override
    public long getDurationUs() {
        byte[] header = new byte[44];
        try (DataInputStream in = new DataInputStream(new FileInputStream(String.valueOf(uri.getPath())))) {
            in.readFully(header);
        } catch (IOException e) {
            return TrackRenderer.UNKNOWN_TIME_US;
        }
        ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        String text = new String(header, StandardCharsets.US_ASCII);
        if (!text.startsWith("RIFF") || !text.startsWith("WAVE", 8) || !text.startsWith("data", 36) || b.getInt(28) <= 0) {
            return TrackRenderer.UNKNOWN_TIME_US;
        }
        return (b.getInt(40) & 0xFFFFFFFFL) * 1000000L / b.getInt(28);
    }
}
