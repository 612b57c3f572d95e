/*
 * Shows a payment page in an embedded browser and returns the page's result to the calling
 * activity. On first start it reads "url" and an optional "postData" from the launching intent and
 * loads the page by GET or POST. After recreation it restores the saved browser state instead. A
 * progress bar follows loading through the view and chrome clients set up in initViews. The chrome
 * client keeps the last page title containing the payment marker, and pressing back returns that
 * title as the "result" extra, or "noresult" when none was seen.
 */
package melnevex.libv3.older;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import melnevex.lib.ui.WebPageClient;
import melnevex.libv3.R;

import org.apache.http.util.EncodingUtils;

public class V3_BuyWebView extends Activity {


    /**
     * Last page title containing PAYMENT_TITLE, trimmed; it stays null until such a title arrives,
     * and later pages without the marker do not clear it.
     */
    private String pageTitle;
    private static final String PAYMENT_TITLE = "Melnevex Paymant Result";
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress window feature has to be requested before setContentView adds content, or
        // the window rejects the request.
        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        this.setContentView(R.layout.buy_web_view);
        this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        // Both branches call initViews first because restoreState and the loads below need the
        // WebView found and configured.
        if (savedInstanceState != null) {
            initViews();
            webView.restoreState(savedInstanceState);
        } else {
            initViews();
            Bundle b = getIntent().getExtras();
            String url = b.getString("url");
            String postData = b.getString("postData");

            webView.requestFocus(View.FOCUS_DOWN);
            // A missing or empty postData means a plain GET of url; any other text is sent as the
            // body of a POST.
            if (postData == null) {
                webView.loadUrl(url);
            } else if (postData.isEmpty()) {
                webView.loadUrl(url);
            } else {
                webView.postUrl(url,
                        EncodingUtils.getBytes(postData, "BASE64"));
            }
        }

    }

    /**
     * Saves the browser's back/forward state into the bundle so onCreate can restore it instead of
     * reloading from the intent extras.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDefaultZoom(zoomDensityForScreen());
        // The WebView keeps only one view client, so the client set below replaces this one and is
        // the one that handles page events.
        webView.setWebViewClient(new WebPageClient());

        // An anonymous subclass of TitleChromeClient, so title capture and progress updates share
        // the single chrome client.
        webView.setWebChromeClient(new TitleChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                V3_BuyWebView.this.setLoadProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView arg0, String arg1) {
                // When the page is done, the bar is hidden and marked full.
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(100);
                super.onPageFinished(arg0, arg1);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                // Starts at 10 so the bar shows some progress before the first onProgressChanged
                // report arrives.
                progressBar.setProgress(10);
                super.onPageStarted(view, url, favicon);
            }

        });

    }

    public void setLoadProgress(int progress) {
        progressBar.setProgress(progress);

    }

    /**
     * Copies any title containing the payment marker into pageTitle; a title without the marker
     * leaves the stored value unchanged.
     */
    class TitleChromeClient extends WebChromeClient {

        public void onReceivedTitle(WebView view, String title) {
            if (title.indexOf(PAYMENT_TITLE) > -1) {
                pageTitle = title.trim();
            }

            super.onReceivedTitle(view, title);
        }
    }

    /**
     * Maps screen density to zoom: low (120 dpi) gives CLOSE and medium (160) gives MEDIUM. High
     * and every other density fall through to FAR, so a 320 dpi screen, for example, also gets
     * FAR.
     */
    private WebSettings.ZoomDensity zoomDensityForScreen() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                // 120
                return WebSettings.ZoomDensity.CLOSE;
            case DisplayMetrics.DENSITY_MEDIUM:
                // 160
                return WebSettings.ZoomDensity.MEDIUM;
            case DisplayMetrics.DENSITY_HIGH:
                // 240
            default:
                return WebSettings.ZoomDensity.FAR;
        }
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        if (pageTitle != null) {
            returnIntent.putExtra("result", this.pageTitle);
        } else {
            returnIntent.putExtra("result", "noresult");
        }

        // Result code 64 is sent whether or not a payment title was captured, so callers tell the
        // cases apart by the "result" extra.
        setResult(64, returnIntent);
        finish();
        return;
    }

}
