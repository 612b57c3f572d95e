package melnevex.lib.ui.interactive;

import android.webkit.JavascriptInterface;

import melnevex.lib.ui.custom.ObEpubWebView;
import melnevex.lib.ui.listener.ReaderControl;

/**
 * The "ookbeeinterface" object that a chapter's script calls: it reports the chapter's layout
 * (content width, header height, page count, ready) and the reader's taps on images and
 * elements. Calls arrive on the script's thread and are handed on on the view's thread.
 */
public class JavaScriptInterface {

    private final ObEpubWebView webView;
    private final ReaderControl callback;

    public JavaScriptInterface(ObEpubWebView webView, ReaderControl callback) {
        this.webView = webView;
        this.callback = callback;
    }

    @JavascriptInterface
    public void getContentWidth(final int contentWidth, final int htmlWidth) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                callback.updatePageProgress(contentWidth, htmlWidth);
            }
        });
    }

    @JavascriptInterface
    public void getHeaderBarHeight(final int height) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                callback.setProgress(height);
            }
        });
    }

    @JavascriptInterface
    public void pageCount(final int count) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                callback.showPage(count);
            }
        });
    }

    @JavascriptInterface
    public void readyDocument() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.notifyDocumentReady();
            }
        });
    }

    /** An image (or audio) in the chapter was tapped; src is its path in the book. */
    @JavascriptInterface
    public void onClicImage(final String src) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                callback.showTitle(src);
            }
        });
    }

    /** The text colour of an element before the reader's theme recoloured it. */
    @JavascriptInterface
    public void cacheTextColor(final String color) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                callback.showError(color);
            }
        });
    }

    @JavascriptInterface
    public void onClickElementId(final String id) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                callback.showMessage(id);
            }
        });
    }
}
