package com.ixvavel.gapp.download;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.gapp.model.Catalog;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.storage.FileManager;
import com.ixvavel.gapp.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * Loads a lane that is not on disk yet: its catalog (baseUrl + "index.json"), published as
 * progress as soon as it is read and stored as the lane's index.json; its details from
 * remoteLaneUrl (a lane JSON object), falling back to the catalog's meta; and its cover image.
 * The result is the lane, or null when the catalog can't be had.
 */
public class RemoteLaneTask extends AsyncTask<Void, Catalog, LaneInfo> {
    private static final String TAG = LogUtil.tag(RemoteLaneTask.class);

    private final Context context;
    private final String baseUrl;
    private final boolean isFree;
    private final String laneId;
    private final String remoteLaneUrl;

    public RemoteLaneTask(Context context, String baseUrl, boolean isFree, String laneId,
                          String remoteLaneUrl) {
        this.context = context.getApplicationContext();
        this.baseUrl = baseUrl;
        this.isFree = isFree;
        this.laneId = laneId;
        this.remoteLaneUrl = remoteLaneUrl;
    }

    public void start() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected LaneInfo doInBackground(Void... params) {
        FileManager fileManager = new FileManager(context);
        String path = fileManager.getSubDir(laneId);

        String indexJson = readUrl(baseUrl + "index.json", path);
        Catalog catalog = indexJson == null ? null
                : Catalog.parseStream(new ByteArrayInputStream(indexJson.getBytes()));
        if (catalog == null) {
            LogUtil.debug(TAG, "No catalog for lane " + laneId);
            return null;
        }
        publishProgress(catalog);
        FileManager.writeTextFile(path + "/index.json", indexJson);

        LaneInfo lane = null;
        String laneJson = readUrl(remoteLaneUrl, path);
        if (laneJson != null) {
            try {
                lane = new Gson().fromJson(laneJson, LaneInfo.class);
            } catch (JsonSyntaxException e) {
                LogUtil.error(TAG, "Bad lane details for " + laneId, e);
            }
        }
        if (lane == null) {
            lane = new LaneInfo();
            if (catalog.meta != null) {
                lane.title = catalog.meta.title;
                lane.subtitle = catalog.meta.subtitle;
                lane.cover = catalog.meta.cover;
                lane.hero = catalog.meta.hero;
                lane.publisher = catalog.meta.publisher;
                lane.publisherId = catalog.meta.publisherId;
            }
        }
        lane.isbn = laneId;
        lane.url = baseUrl;
        lane.path = path;
        lane.timestamp = System.currentTimeMillis();
        if (isFree) {
            lane.setPermissionAndEndTime(LaneInfo.PERMISSION_PURCHASED, null);
        }

        if (lane.cover != null && lane.cover.trim().length() > 0) {
            String coverPath = path + "/" + lane.cover;
            if (!new File(coverPath).isFile()) {
                try {
                    FileManager.downloadUrlToFile(coverPath, new URL(baseUrl + lane.cover));
                } catch (IOException e) {
                    LogUtil.error(TAG, "Can't load cover of " + laneId, e);
                }
            }
        }
        return lane;
    }

    /**
     * Reads the text at location through FileManager's connection (which pins the certificate of
     * https locations), by way of a temporary file in dir.
     */
    private static String readUrl(String location, String dir) {
        File temp = new File(dir, ".download.tmp");
        try {
            if (!FileManager.downloadUrlToFile(temp.getAbsolutePath(), new URL(location))) {
                return null;
            }
            return FileUtils.readFileToString(temp, "UTF-8");
        } catch (IOException e) {
            LogUtil.error(TAG, "Can't read " + location, e);
            return null;
        } finally {
            temp.delete();
        }
    }
}
