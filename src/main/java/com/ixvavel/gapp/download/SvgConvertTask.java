/*
 * Downloads the real images behind an article's placeholder SVG names in the background, showing a
 * progress wheel over each through ArticleMessageHandler and deleting the placeholder file after a
 * successful download. Each asset name with ".___.svg" removed gives both the URL under
 * article.url and the target under article.path. After the loop the section at index is written
 * once with a key built from the ISBN, and the listener hears each handled asset name on the UI
 * thread.
 */
package com.ixvavel.gapp.download;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavel.gapp.model.Catalog;
import com.ixvavel.gapp.model.CatalogSection;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.model.ReaderSettings;
import com.ixvavel.gapp.helper.Codec;
import com.ixvavel.gapp.storage.FileManager;
import com.ixvavel.gapp.ui.views.ArticleWebView;
import com.ixvavel.gapp.util.SecureFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SvgConvertTask extends AsyncTask<ArrayList<ReaderSettings>, String, ArrayList<String>> {
    public interface ProgressListener {
        void onFileSaved(String href);
    }

    LaneInfo article;
    Catalog assets;
    Context context;
    /**
     * Position in assets.sections of the section written by saveArticle; it must be a valid index
     * or that step throws.
     */
    int index;
    ProgressListener listener = null;
    ArticleWebView webView;

    String baseUrl;

    public SvgConvertTask(ProgressListener listener, LaneInfo article, Catalog assets, String baseUrl, int index, Context context, ArticleWebView webView) {
        this.listener = listener;
        this.article = article;
        this.assets = assets;
        this.index = index;
        this.context = context;
        this.webView = webView;
        this.baseUrl = baseUrl;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    @SafeVarargs
    @Override
    protected final ArrayList<String> doInBackground(ArrayList<ReaderSettings>... assetArray) {
        ArrayList<String> saved = new ArrayList<String>();
        // Only the first list passed to execute is processed.
        ArrayList<ReaderSettings> assets = assetArray[0];
        String dest = "";

        for (ReaderSettings asset : assets) {
            // For "Images/p.png.___.svg" the target is article.path + "/Images/p.png".
            dest = article.path + "/" + asset.getFontFamily().replace(".___.svg", "");

            // Both the target and the placeholder path must stay inside the article folder, since
            // the placeholder may be deleted below.
            if (!isInsideFolder(article.path, dest)
                    || !isInsideFolder(article.path, article.path + "/" + asset.getFontFamily())) {
                continue;
            }

            // Already converted assets are skipped without a progress report.
            if (SecureFileUtils.isFile(dest)) {
                continue;
            }

            String assetUrl = article.url + asset.getFontFamily().replace(".___.svg", "");
            final ArticleMessageHandler handler = new ArticleMessageHandler(context, webView);

            handler.obtainMessage(ArticleMessageHandler.MSG_CREATE_WHEEL, asset).sendToTarget();

            if (FileManager.downloadFile(dest, assetUrl, new FileManager.ProgressListener() {
                @Override
                public void onProgress(float progress) {
                    // Progress runs from 0 to 1 and is scaled to degrees, so 0.5 becomes 180.
                    handler.obtainMessage(ArticleMessageHandler.MSG_UPDATE_WHEEL, ((int) (progress * 360.0F / 1.0F)), 0, null).sendToTarget();
                }
            })) {
                // The placeholder name is recorded, not the target path.
                saved.add(asset.getFontFamily());

                // Delete the .___.svg file
                deleteFile(article.path + "/" + asset.getFontFamily());
            }

            // Reported whether or not the download succeeded.
            publishProgress(asset.getFontFamily());
        }

        // Runs once after all assets, even when none were downloaded.
        saveArticle();

        return saved;
    }

    protected void onProgressUpdate(String... progress) {
        reportProgress(progress);
    }

    protected void onPostExecute(ArrayList<String> saved) {
        notifyFinished(saved);
    }

    protected void reportProgress(String... progress) {
        super.onProgressUpdate(progress);

        if (listener != null) {
            listener.onFileSaved(progress[0]);
        }
    }

    protected void notifyFinished(ArrayList<String> saved) {
        super.onPostExecute(saved);
    }

    /**
     * Writes baseUrl as secure content to the file named by the section at index, keyed by the
     * article's ISBN.
     */
    private void saveArticle() {
        CatalogSection section = assets.sections.get(index);
        String articlePath = article.path + "/" + section.name;
        if (!isInsideFolder(article.path, articlePath)) {
            return;
        }
        String key = Codec.buildDeviceKey(article.isbn);
        FileManager manager = new FileManager(context);
        manager.saveSecureContent(baseUrl, articlePath, key);
    }

    private void deleteFile(String path) {
        FileManager.deleteFile(path);
    }

    private static boolean isInsideFolder(String base, String dest) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String destPath = new File(dest).getCanonicalPath();
            return destPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
