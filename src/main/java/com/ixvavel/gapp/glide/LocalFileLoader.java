/*
 * Supplies Glide with an input stream for a local file. Each fetcher opens the requested file path
 * and wraps it in a DecodingInputStream that uses the path given to the loader's constructor, not
 * the requested path. Glide calls loadData to get the stream, getId to key its cache entry, and
 * cleanup afterwards to close the stream.
 */
package com.ixvavel.gapp.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.ixvavel.gapp.io.DecodingInputStream;
import com.ixvavel.gapp.util.LogUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Glide loader that reads a local file through a DecodingInputStream keyed by the given path.
 */
public class LocalFileLoader implements StreamModelLoader<String> {

    private static final String LOG_TAG = LogUtil.tag(LocalFileLoader.class);

    /**
     * Second argument of every DecodingInputStream this loader creates; it is the same for all
     * files the loader serves.
     */
    private String path;

    public LocalFileLoader(String path) {
        this.path = path;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final String filePath, int width, int height) {
        return new DataFetcher<InputStream>() {

            private InputStream inputStream;

            @Override
            public void cancel() {
            }

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                FileInputStream fis = new FileInputStream(filePath);
                inputStream = new DecodingInputStream(fis, path);
                return inputStream;
            }

            @Override
            public void cleanup() {
                // Closes the stream opened by loadData; a failure to close is logged rather than
                // passed back to Glide.
                try {
                    inputStream.close();
                } catch (IOException exc) {
                    LogUtil.error(LOG_TAG, "Can't close input stream", exc);
                }
            }

            @Override
            public String getId() {
                // The requested file path is the cache key, so two loads of one path share a cache
                // entry.
                return filePath;
            }
        };
    }
}
