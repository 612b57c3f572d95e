/*
 * Downloads the cover image of every catalog section of an article into the article folder on a
 * background thread. Each non-blank cover path is joined to article.url for the source and to
 * article.path for the target; targets outside the folder or already present as files are skipped,
 * and download results are not checked.
 */
package com.ixvavel.gapp.download;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.ixvavel.gapp.model.Catalog;
import com.ixvavel.gapp.model.CatalogSection;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.storage.FileManager;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<Void, Void, Void>
{
    private LaneInfo article;

    private Catalog assets;

    public ImageDownloadTask(LaneInfo article, Catalog assets)
    {
        this.article = article;
        this.assets = assets;
    }

    @SuppressLint("NewApi")
    public void startDownload()
    {
        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
        // lets this task run beside other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            execute();
    }

    /**
     * Canonical paths resolve ".." first, and the added separator keeps a sibling folder sharing
     * the prefix from matching; an IOException counts as outside.
     */
    private static boolean isInsideFolder(String base, String dest)
    {
        try
        {
            String basePath = new File(base).getCanonicalPath();
            String destPath = new File(dest).getCanonicalPath();
            return destPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    protected Void doInBackground(Void... unused)
    {
        if (assets != null)
        {
            if (assets.sections != null)
            {
                for (CatalogSection section : assets.sections)
                {
                    if (section.cover != null)
                    {
                        if (section.cover.trim().length() == 0)
                        {
                            continue;
                        }

                        String imageUrl = article.url + section.cover;
                        String path = article.path + "/" + section.cover;
                        if (!isInsideFolder(article.path, path))
                        {
                            continue;
                        }

                        File file = new File(path);
                        if (file.isFile())
                        {
                            continue;
                        }

                        try
                        {
                            // A malformed URL is only logged; the loop carries on with the next
                            // section.
                            FileManager.downloadUrlToFile(path, new URL(imageUrl));
                        }
                        catch (MalformedURLException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return null;
    }
}
