package com.ixvavel.gapp.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.ixvavel.gapp.ApiClient;
import com.ixvavel.gapp.StreamText;
import com.ixvavel.gapp.exception.DataException;
import com.ixvavel.gapp.exception.StateException;
import com.ixvavel.gapp.model.CatalogSection;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.storage.FileManager;
import com.ixvavel.gapp.util.Callback;
import com.ixvavel.gapp.util.LogUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads a section's media (audio or video) beside the lane's files. Public media is stored as
 * it is under its name; private media is fetched from a signed url and stored encoded under its
 * name plus ".private" (FileManager.writeXorUrlWithProgress with the lane's isbn), which
 * SecureFile reads back. Progress is published in percent; the result is 1 on success, 0 on
 * failure, RESULT_LIMIT_REACHED or RESULT_PERMISSION_DENIED when the server refuses to sign.
 */
public class MediaDownloadTask extends AsyncTask<Void, Integer, Integer> {
    private static final String TAG = LogUtil.tag(MediaDownloadTask.class);

    public static final int RESULT_FAILED = 0;
    public static final int RESULT_OK = 1;
    public static final int RESULT_PERMISSION_DENIED = -1;
    public static final int RESULT_LIMIT_REACHED = -2;

    /**
     * Running downloads by their destination path.
     */
    public static final Map<String, MediaDownloadTask> activeTasks = new ConcurrentHashMap<>();

    public interface MediaDownloadListener {
        void onLimitReached();

        void onReadPermissionDenied();
    }

    private final Context context;
    private final LaneInfo laneInfo;
    private final CatalogSection section;
    private MediaDownloadListener listener;

    public MediaDownloadTask(Context context, LaneInfo laneInfo, CatalogSection section) {
        this.context = context.getApplicationContext();
        this.laneInfo = laneInfo;
        this.section = section;
    }

    public void setListener(MediaDownloadListener listener) {
        this.listener = listener;
    }

    public void start() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String location = laneInfo.url + section.media;
        if (!section.isPrivate()) {
            String path = laneInfo.path + "/" + section.media;
            boolean done = FileManager.downloadFile(path, location, new FileManager.ProgressListener() {
                @Override
                public void onProgress(float progress) {
                    publishProgress((int) (progress * 100));
                }
            });
            return done ? RESULT_OK : RESULT_FAILED;
        }

        StreamText response;
        try {
            response = ApiClient.getInstance().getPrivateContent(laneInfo, location);
        } catch (DataException | StateException e) {
            LogUtil.error(TAG, "Can't sign " + location, e);
            return RESULT_FAILED;
        }
        if (response.statusCode == ApiClient.STATUS_LIMIT_REACHED) {
            notifyRefused(true);
            return RESULT_LIMIT_REACHED;
        }
        if (response.statusCode == ApiClient.STATUS_FORBIDDEN) {
            notifyRefused(false);
            return RESULT_PERMISSION_DENIED;
        }
        String signedUrl = ApiClient.parseSignedUrl(response);
        if (signedUrl == null) {
            return RESULT_FAILED;
        }
        // the signing answer may tell the media's size in bytes, which turns bytes into percent
        final long size = ApiClient.parseSignedSize(response);

        final String path = laneInfo.path + "/" + section.media + ".private";
        try {
            boolean done = new FileManager(context).writeXorUrlWithProgress(laneInfo.isbn, path,
                    new URL(signedUrl), new Callback<Integer>() {
                        @Override
                        public void accept(Integer bytes) {
                            if (size > 0) {
                                publishProgress((int) (bytes * 100L / size));
                            }
                        }
                    });
            return done ? RESULT_OK : RESULT_FAILED;
        } catch (MalformedURLException e) {
            LogUtil.error(TAG, "Bad signed url " + signedUrl, e);
            return RESULT_FAILED;
        }
    }

    /**
     * Tells the listener, on the main thread, that the server refused to sign the media.
     */
    private void notifyRefused(final boolean limitReached) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (limitReached) {
                    listener.onLimitReached();
                } else {
                    listener.onReadPermissionDenied();
                }
            }
        });
    }
}
