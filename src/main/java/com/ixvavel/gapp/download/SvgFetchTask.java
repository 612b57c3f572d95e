/*
 * Fetches the real image behind one placeholder SVG name for an article's web view on a worker
 * thread. The target path and URL are the name with ".___.svg" removed, under article.path and
 * article.url. If the file already exists the web view is told to swap the image in at once;
 * otherwise a progress wheel is created and updated during the download and the swap is requested
 * afterwards, all through messages to a main-thread ArticleMessageHandler.
 */
package com.ixvavel.gapp.download;

import android.content.Context;

import com.android.volley.Response;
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

public class SvgFetchTask implements Runnable {
    LaneInfo article;
    Catalog catalog;
    Context context;
    int index;
    ReaderSettings image;
    ArticleWebView webView;

    String baseUrl;

    public SvgFetchTask(LaneInfo article, Catalog catalog, String baseUrl, int index, Context context, ArticleWebView webView, ReaderSettings image) {
        this.article = article;
        this.catalog = catalog;
        this.index = index;
        this.context = context;
        this.webView = webView;
        this.baseUrl = baseUrl;
        this.image = image;
    }

    @Override
    public void run() {
        // For "Images/p.png.___.svg" the target is article.path + "/Images/p.png"; a name that
        // leaves the article folder ends the task.
        String dest = article.path + "/" + image.getFontFamily().replace(".___.svg", "");
        if (!isInsideFolder(article.path, dest)) {
            return;
        }

        // If already downloaded, tell the web view to show it
        if (SecureFileUtils.isFile(dest)) {
            new ArticleMessageHandler(context, webView)
                    .obtainMessage(ArticleMessageHandler.MSG_REPLACE_IMAGE, image)
                    .sendToTarget();
            return;
        }

        String assetUrl = article.url + image.getFontFamily().replace(".___.svg", "");
        final ArticleMessageHandler handler = new ArticleMessageHandler(context, webView);

        handler.obtainMessage(ArticleMessageHandler.MSG_CREATE_WHEEL, image).sendToTarget();

        // The download result is not checked, so the replace message below is sent even after a
        // failure.
        FileManager.downloadFile(dest, assetUrl, new FileManager.ProgressListener() {
            @Override
            public void onProgress(float progress) {
                // Progress 0..1 becomes 0..360 degrees, and the image is sent so updateWheel can
                // find its wheel by page margin.
                handler.obtainMessage(
                        ArticleMessageHandler.MSG_UPDATE_WHEEL,
                        (int)(progress * 360.0F / 1.0F),
                        -1, image
                ).sendToTarget();
            }
        });

        handler.obtainMessage(ArticleMessageHandler.MSG_REPLACE_IMAGE, image).sendToTarget();
    }

    /**
     * Rewrites the decrypted HTML of the section at index so it refers to the image instead of the
     * placeholder, then saves it under the same key; paths outside the article folder or not
     * stored as secure files are left alone.
     */
    private void downloadTemplate() {
        CatalogSection section = catalog.sections.get(index);
        String path = article.path + "/" + section.name;
        if (!isInsideFolder(article.path, path)) {
            return;
        }
        if (!SecureFileUtils.isSecureFile(path)) {
            return;
        }
        String deviceKey = Codec.buildDeviceKey(article.isbn);
        FileManager manager = new FileManager(context);
        manager.readDecryptedAsync(path, deviceKey, new Response.Listener<String>() {
            @Override
            public void onResponse(String html) {
                String updatedHtml = replaceSvgReference(html, image);
                // An empty result means there is nothing to save, so the existing file is kept.
                if (updatedHtml != null && !updatedHtml.equals("")) {
                    FileManager fileManager = new FileManager(context);
                    fileManager.saveSecureContent(updatedHtml, path, deviceKey);
                }
            }
        });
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

    /**
     * Returns "" for null HTML, so the caller skips saving; otherwise every occurrence of the
     * placeholder name is replaced, so "a.png.___.svg" becomes "a.png", and names without the
     * marker leave the HTML unchanged.
     */
    private String replaceSvgReference(String html, ReaderSettings asset) {
        if (html == null) {
            return "";
        }
        if (asset.getFontFamily().contains(".___.svg")) {
            String imageRef = asset.getFontFamily().replace(".___.svg", "");
            if (html.contains(asset.getFontFamily())) {
                html = html.replace(asset.getFontFamily(), imageRef);
            }
        }
        return html;
    }
}
