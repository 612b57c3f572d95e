package com.ixvavel.gapp.download;

import android.content.Context;

import com.ixvavel.gapp.ApiClient;
import com.ixvavel.gapp.model.Catalog;
import com.ixvavel.gapp.model.CatalogSection;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.util.LogUtil;

/**
 * Loads a lane's public sections (and, with includePrivate, its private ones) to disk in the
 * background, one after another, reporting through a LaneProgressTracker registered under the
 * lane's isbn. Sections already on disk are skipped by the SectionDownloader.
 */
public class PageLoadTask implements Runnable {
    private static final String TAG = LogUtil.tag(PageLoadTask.class);

    private final Context context;
    private final String baseUrl;
    private final boolean includePrivate;
    private final LaneInfo laneInfo;
    private final Catalog catalog;

    public PageLoadTask(Context context, String baseUrl, boolean includePrivate, LaneInfo laneInfo,
                        Catalog catalog) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.includePrivate = includePrivate;
        this.laneInfo = laneInfo;
        this.catalog = catalog;
    }

    @Override
    public void run() {
        if (laneInfo == null || laneInfo.isbn == null || laneInfo.path == null || catalog == null) {
            return;
        }
        if (laneInfo.url == null) {
            laneInfo.url = baseUrl;
        }
        LogUtil.debug(TAG, "Loading pages of lane " + laneInfo.isbn);

        final LaneProgressTracker tracker = LaneProgressTracker.start(laneInfo.isbn);
        final boolean[] stopped = {false};
        try {
            for (CatalogSection section : catalog.sections) {
                if (stopped[0]) {
                    break;
                }
                if (!includePrivate && !section.isPublic()) {
                    continue;
                }
                SectionDownloader downloader = new SectionDownloader(context, laneInfo, section,
                        SectionDownloader.MODE_DEFAULT, new SectionDownloader.UrlFetcher() {
                            @Override
                            public void fetchUrl(String location, SectionDownloader.ContentCallback callback) {
                                String signedUrl = ApiClient.getInstance().signContentUrl(laneInfo, location);
                                if (signedUrl != null) {
                                    callback.onContent(signedUrl);
                                } else {
                                    callback.onError("Can't sign " + location);
                                }
                            }
                        });
                downloader.setContentId(section.name);
                downloader.addListener(new SectionDownloader.DownloadListener() {
                    @Override
                    public void onFailed() {
                        stopped[0] = true;
                        tracker.limitReached();
                    }

                    @Override
                    public void onCancelled() {
                        tracker.permissionDenied();
                    }

                    @Override
                    public void onStageChanged(int stage) {
                    }

                    @Override
                    public void onProgress(float progress) {
                    }
                });
                downloader.run();
                tracker.sectionCompleted();
            }
        } finally {
            tracker.finish();
        }
    }
}
