/*
 * Activity that shows a payment page in a full-screen WebView, loading the intent's url or POSTing
 * postData to it. It watches page titles for a marker text and keeps what follows it. On back, a
 * found result is returned with result code 64; otherwise back behaves normally.
 */
package melnevex.lib.v3.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.apache.http.util.EncodingUtils;

public class BuyWebMaineView extends Activity{
	private String _url;
	private WebView _webview;
	
	private String _result;
	
	private final static String _key = "Melnevex Paymant Result";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		// initComponent must run before restoreState because it creates _webview; on restore the
		// intent extras are not read again.
		if(savedInstanceState != null) {
			initComponent();
			_webview.restoreState(savedInstanceState); 
		} else {
			initComponent();
			// Assumes the starting intent carries extras; getExtras would otherwise return null
			// here.
			String url = getIntent().getExtras().getString("url");
			String postData = getIntent().getExtras().getString("postData");
			
			_webview.requestFocus(View.FOCUS_DOWN);
	        
	        
	        // An empty or missing postData means a plain GET; anything else is sent as the POST
	        // body.
	        if (postData == null || postData.equals("")) {
	        	_webview.loadUrl(url);
			} else {
				_webview.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the WebView state lets the restore branch in onCreate bring back the page after
		// recreation.
		_webview.saveState(outState);
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initComponent() {
		_webview = new WebView(this);
		WebSettings set = _webview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setDomStorageEnabled(true);
		set.setUseWideViewPort(true);
		
		set.setDefaultZoom(getZoom());
		_webview.setWebViewClient(new WebViewClient() {
			
		});
		_webview.setWebChromeClient(new chormWebView(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				setTitle("Loading...");
				setProgress(newProgress * 100);
				if (newProgress == 100) {
					setTitle("Melnevex Payment");
				}
			}
		});
		setContentView(_webview);
	}
	class MyJavaScriptInterface {
		 
		@SuppressWarnings("unused")
		public void showHTML(String html) {
		boolean fuond = html.contains("html");
		Toast.makeText(getApplicationContext(), "isFount="+fuond, Toast.LENGTH_SHORT).show();
		}
	 
	}
	/**
	 * Only exact low, medium or high densities are matched; any other density, such as 320 dpi,
	 * falls to the default FAR.
	 */
	private ZoomDensity getZoom(){
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int density = dm.densityDpi;
		switch(density){
		case DisplayMetrics.DENSITY_LOW:
			return ZoomDensity.CLOSE;
		case DisplayMetrics.DENSITY_HIGH:
			return WebSettings.ZoomDensity.FAR;
		case DisplayMetrics.DENSITY_MEDIUM:
			return ZoomDensity.MEDIUM;
		default:
			return ZoomDensity.FAR;
		}
	}
	// Picks the payment result out of the page title, after the marker text
	class chormWebView extends WebChromeClient{
		/**
		 * For a title "Order Melnevex Paymant Result OK ", the text after the marker is " OK " and
		 * trimming stores "OK"; a later matching title overwrites it, and titles without the
		 * marker leave it unchanged.
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (title.indexOf(_key) > -1) {
				_result = title.substring(title.indexOf(_key)+_key.length());
				_result = _result.trim();
				
			}
			super.onReceivedTitle(view, title);
		}
	}
	@Override
	public void onBackPressed() {
		_webview.getTitle();
		
			// _result stays null until a title with the marker arrives, so back before that simply
			// closes the page with no result.
			if(_result != null) {
				Intent intent = new Intent();
				intent.putExtra("result", _result); 
		        setResult(64, intent); 
		        finish();
		        return;
			} 
		
		super.onBackPressed();
	}
}
