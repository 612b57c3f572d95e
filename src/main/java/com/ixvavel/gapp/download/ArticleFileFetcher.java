/*
 * Downloads an article's media files and then its main document into the article folder, skipping
 * files already on disk and any target that would land outside that folder. run walks a private
 * copy of the URL list, saving each media file under article.path by its path relative to
 * article.url. The main url is written last, through writeXorUrl with the article's isbn, and only
 * when no media download failed. Media ending in .private use the keyed writer; all other media
 * use a plain download.
 */
package com.ixvavel.gapp.download;

import android.content.Context;

import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.storage.FileManager;
import com.ixvavel.gapp.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ArticleFileFetcher implements Runnable {
    private LaneInfo article;
    private ArrayList<String> pending;
    private Context context;
    private String url;
    private FileManager downloader;

    public ArticleFileFetcher(Context context, LaneInfo article, String url, ArrayList<String> all) {
        this.context = context;
        this.article = article;
        this.url = url;
        // Copies the list so later changes by the caller do not affect the loop in run.
        this.pending = new ArrayList<String>(all);
        downloader = new FileManager(context);
    }

    @Override
    public void run() {
        boolean allMediaReady = true;

        for (String fileUrl : pending) {
            // The main url is held back for the final step after the loop.
            if (fileUrl.equals(url)) continue;
            if (!fileUrl.startsWith(article.url)) continue;

            String relativePath = fileUrl.substring(article.url.length());
            int idx = relativePath.indexOf(".private?");
            // Keep the ".private" extension, drop the query part
            int capLength = idx > 0 ? idx + 8 : relativePath.length();
            // For the relative path "img/a.private?v=2", idx is 5 and the cut at 13 keeps
            // "img/a.private"; a path without ".private?" is kept whole.
            relativePath = relativePath.substring(0, capLength);

            if (!AppUtils.isMediaFile(relativePath)) continue;

            String dest = article.path + "/" + relativePath;
            if (!isInsideFolder(article.path, dest)) continue;
            
            File mediaFile = new File(dest);
            if (mediaFile.isFile()) continue;
            
            boolean success = downloadFile(dest, fileUrl);
            if (!success) {
                allMediaReady = false;
            }
        }

        if (url == null) return;

        // Media skipped because they already existed count as ready; a single failed download
        // holds back the main document for this run.
        if (allMediaReady && url.startsWith(article.url)) {
            String relativePath = url.substring(article.url.length());
            int idx = relativePath.indexOf(".private?");
            int capLength2 = idx > 0 ? idx + 8 : relativePath.length();
            relativePath = relativePath.substring(0, capLength2);

            String dest = article.path + "/" + relativePath;
            if (!isInsideFolder(article.path, dest)) return;
            try {
                downloader.writeXorUrl(article.isbn, dest, new URL(url));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares canonical paths so ".." segments and links are resolved first, and appends a
     * separator so a sibling such as "/data/ab" is not taken as inside "/data/a"; any IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(String base, String dest) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String destPath = new File(dest).getCanonicalPath();
            return destPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean downloadFile(String dest, String fileUrl) {
        try {
            if (dest.endsWith(".private")) {
                return downloader.writeXorUrlWithProgress(article.isbn, dest, new URL(fileUrl), null);
            } else {
                return FileManager.downloadUrlToFile(dest, new URL(fileUrl));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
