/*
 * WebViewClient subclass whose only override, onPageFinished, calls the superclass, so it behaves
 * like a plain WebViewClient.
 */
package melnevex.lib.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebPageClient extends WebViewClient
{

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
    }
}
