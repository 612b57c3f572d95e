/*
 * Shows a web page from the "url" extra in a WebView with pull-to-refresh styling, and intercepts
 * two link schemes. A "lane…://code/…" link sends its code to fetchStoreItem. An "sms:" link asks
 * for confirmation, sends an SMS tagged with a new transaction id, then polls the server every 5
 * seconds, up to four times, until it returns a store code. fetchStoreItem activates the code
 * through ApiClient in the background, and if the activity is still started it offers a confirm
 * dialog. Accepting returns the item URL as the activity result and opens it. transactionId,
 * retryCount, resumed and progressDialog are shared across these steps.
 */
package com.ixvavel.gapp.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.ixvavel.gapp.ApiClient;
import com.ixvavel.gapp.R;
import com.ixvavel.gapp.StreamText;
import com.ixvavel.gapp.network.RequestManager;
import com.ixvavel.gapp.util.Analytics;
import com.ixvavel.gapp.util.AppUtils;
import com.ixvavel.gapp.util.LogUtil;

import java.net.HttpURLConnection;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class WebViewActivity extends BaseToolbarActivity
                             implements OnRefreshListener {
    private static final int REQUEST_CODE = 1;
    private static final String TAG = LogUtil.tag(WebViewActivity.class);

    private ProgressDialog progressDialog;
    private PullToRefreshLayout pullToRefreshLayout;
    private WebView webView;
    private String transactionId;
    /**
     * True between handleStart and handleStop; handleResponse drops results that arrive while it
     * is false, so no dialog opens on a stopped screen.
     */
    private boolean resumed;
    /**
     * Bound to the main looper, so delayed retries run on the UI thread.
     */
    private Handler handler2;
    /**
     * Counts verifyTransaction calls for the current SMS; it is reset to 0 on each confirmed send.
     */
    private int retryCount;

    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);

        Crashlytics.start(this);
        setContentLayout(R.layout.activity_web_view);

        Analytics.trackScreen("WebView Screen");
        AppUtils.showNoNetworkDialogIfOffline(this);
        
        handler2 = new Handler(getMainLooper());
        // The same dialog is shown again when an SMS is sent and dismissed once a code arrives.
        progressDialog = DialogHelper.showProgressDialog(this, "Proccessing...");
        
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);
        ActionBarPullToRefresh.from(this)
                .allChildrenArePullable()
                .listener(this)
                .setup(pullToRefreshLayout);
        
        ViewGroup viewGroup = (ViewGroup)pullToRefreshLayout.getHeaderView().findViewById(R.id.header_content);
        View refreshView = viewGroup.findViewById(R.id.header_extra);
        // Removes the extra view from the pull-to-refresh header, and color 0 makes the header
        // background fully transparent.
        viewGroup.removeView(refreshView);
        viewGroup.setBackgroundColor(0);
        
        webView = (WebView) findViewById(R.id.web_view);
		// Clears cache, form data and history so each open starts from a fresh state.
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error replaces the page with a blank one instead of showing the
                // WebView's error page.
                view.loadUrl("about:blank");
        	}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// RegEx for the format
				//   laneXXXX://code/XXXXXXXXXXXXXXXXXXXXXX
				if (url.startsWith("lane")) {
					Pattern pattern = Pattern.compile("lane(\\d*?)://code/([\\w\\s]+)");
					Matcher matcher = pattern.matcher(url);
					
					if (matcher.find()) {
						// The digits after "lane" are read and then discarded.
						matcher.group(1);
						String code = matcher.group(2);
						
						fetchStoreItem(code);
					}
					
					// Every URL starting with "lane" is consumed, even when the pattern fails, so
					// the WebView never navigates to it.
					return true;
				}
				
				// RegEx for sending SMS
				//   sms:<number>&body=<text>
				if (url.startsWith("sms:")) {
                    if (AppUtils.isSmsAppAvailable(WebViewActivity.this)) {
                        // Captures the digits after "sms:" as the number and the word characters
                        // or spaces after "&body=" as the body, so "sms:555&body=GO" gives "555"
                        // and "GO".
                        Pattern pattern = Pattern.compile("sms:(\\d+)&body=([\\w\\s]+)");
                        Matcher matcher = pattern.matcher(url);

                        if (matcher.find()) {
                            String phoneNumber;
                            final String smsMessage;
                            final String smsBody;

                            // A UUID without dashes gives 32 hex characters. It is appended after
                            // a slash, for example "GO/" plus the id, so verifyTransaction can ask
                            // the server about this specific message.
                            transactionId = UUID.randomUUID().toString().replace("-", "");
                            phoneNumber = matcher.group(1);
                            smsBody = matcher.group(2) + "/" + transactionId;
                            smsMessage = smsBody;

                            new AlertDialog.Builder(WebViewActivity.this)
                                    .setTitle(getString(R.string.sms_confirm_title) + " " + phoneNumber)
                                    .setMessage(Html.fromHtml(getString(R.string.sms_confirm_send) + " "
                                            + "<b>" + smsBody + "</b> "
                                            + getString(R.string.sms_confirm_to) + " "
                                            + "<b>" + phoneNumber + "</b>?"))
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    progressDialog.show();
                                                    // Resetting before sending gives each confirmed SMS
                                                    // its own budget of four checks.
                                                    retryCount = 0;
                                                    SmsManager
                                                            .getDefault()
                                                            .sendTextMessage(phoneNumber,
                                                                    null, smsMessage, null, null);
                                                    // Polling starts right after the send call, without
                                                    // waiting for any delivery report, since both report
                                                    // intents are null.
                                                    verifyTransaction();
                                                }

                                            })
                                    .setNegativeButton(android.R.string.no, null)
                                    .show();
                        }
                    }
					
					// Every sms: URL is consumed, even when no SMS app is available or the pattern
					// does not match.
					return true;
				}
				
				return false;
			}
        });
        
        webView.setWebChromeClient(new WebChromeClient() {

        	/**
        	 * Shows the pull to refresh indicator while the page loads,
        	 * unless the toolbar and the web view already fill the screen.
        	 */
        	@Override
            public void onProgressChanged(WebView view, int progress) {
                try {
                	DisplayMetrics display = getResources().getDisplayMetrics();
                	int height = display.heightPixels;
                	
                	// The indicator is skipped when toolbar plus web view height plus 2 reaches
                	// the screen height. For example, 168 + 1752 + 2 = 1922 ≥ 1920 returns early.
                	if ((initToolbar().getHeight() + webView.getHeight() + 2) >= height) {
                		return;
                	}
                	
					// Progress below 80 shows the refresh indicator, and 80 or more hides it.
					if (progress < 80) {
	    	        	pullToRefreshLayout.setRefreshing(true);
					} else {
						pullToRefreshLayout.setRefreshing(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        	
        	@Override
			public void onReceivedTitle(WebView view, String title) {
        		initToolbar().setTitle(title);
			}
        	
        	@Override
    		public boolean onJsConfirm(WebView view, String url, String message,
    				final JsResult result) {
    			// Every JavaScript confirm() is answered as accepted without showing a dialog.
    			result.confirm();
    			return true;
    		}
		});
        
        String url = getIntent().getStringExtra("url");
        
        Analytics.trackEvent("WebView", "OPEN_WEBVIEW", url);
        webView.loadUrl(url);
        Analytics.trackEvent("", "OPEN_WEBVIEW", url);
    }

    @Override
    protected void handlePostCreate(Bundle savedInstanceState) {
        super.handlePostCreate(savedInstanceState);
        
        Toolbar toolbar = initToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_back);
        
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
    }
    
    @Override
    public void handleStart() {
    	super.handleStart();
    	
    	Crashlytics.log("Starting WebViewActivity");
    	
    	resumed = true;
    }
    
    @Override
    public void handleStop() {
    	super.handleStop();
    	
    	Crashlytics.log("Stopping WebViewActivity");
    	
    	resumed = false;
    }

    @Override
    public void handleDestroy() {
        super.handleDestroy();
        
        // Destroys the WebView after the base class's destroy handling has run.
        webView.destroy();
    }
    
	/**
     * Attempts to retry the verification of a transaction with
     * the server.
     */
    private void scheduleRetry() {
    	// Because verifyTransaction increments first, this stops after the fourth request. Send,
    	// then check 1, and after each failure a 5-second wait, reaching check 4 about 15 seconds
    	// later.
    	if (retryCount >= 4) {
    		return;
		}
		
		handler2.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				verifyTransaction();
			}
		}, 5000);
	}
    
    /**
     * Verifies the mobile transaction with the server.
     */
    private void verifyTransaction() {
    	// Incremented before the request, so the very first check counts as attempt 1.
    	retryCount++;
    	
    	// The setting gapp.sms.url can point the check elsewhere.
    	String requestUrl = System.getProperty("gapp.sms.url", "http://store.example/store/sms.php") + "?trans_id=" + transactionId;
    	// Method 0 is Volley's GET. Volley delivers both callbacks on the main thread.
    	StringRequest smsRequest = new StringRequest(0, requestUrl, new Response.Listener<String>() {

    		@Override
    		public void onResponse(String code) {
    			LogUtil.debug(TAG, code);
    			
    			// An empty or blank body means no code is ready yet and triggers a retry; any
    			// other body is used as the store code.
    			if (code == null || code.trim().length() == 0) {
    				scheduleRetry();
				} else {
					progressDialog.dismiss();
					fetchStoreItem(code);
				}
            }
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or HTTP error also counts as one attempt and is retried within the
				// same limit.
				LogUtil.error(TAG, error.getMessage());
				scheduleRetry();
			}
		});
    	
    	RequestManager.getInstance().addRequest(smsRequest, requestUrl);
    }
    
	public boolean handleMenuItem(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			// Calls the base class's handleBack directly, bypassing this class's override and its
			// close animation.
			super.handleBack();
		}
		return true;
	}
	
	/**
     * Fetches the store code and receives the redirect URL.
     */
	private void fetchStoreItem(final String code) {
		// The indicator turns on right away and is turned off in handleResponse when the task
		// finishes.
		pullToRefreshLayout.setRefreshing(true);
		
        new AsyncTask<Void, Void, StreamText>() {

            @Override
            protected StreamText doInBackground(Void... params) {
                return loadStoreItem(params);
            }

			protected StreamText loadStoreItem(Void... params) {
                ApiClient client = ApiClient.getInstance();
                return client.activateCode(code);
            }
            
            public void executeTask() {
            	// From Honeycomb on, AsyncTask.execute runs tasks one after another, so the
            	// thread-pool executor lets this task run in parallel.
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                	super.executeOnExecutor(THREAD_POOL_EXECUTOR);
                } else {
                	super.execute();
                }
            }
            
            @Override
            protected void onPostExecute(StreamText result) {
                handleResponse(result);
            }
            
            protected void handleResponse(StreamText response) {
            	// The indicator is cleared before the checks below, so it stops even when the
            	// result is dropped.
            	pullToRefreshLayout.setRefreshing(false);
            	
            	if (!resumed) {
            		return;
				}
            	
            	// A non-200 status ends the flow silently, with no dialog or message.
            	if (response.statusCode != HttpURLConnection.HTTP_OK) {
            		return;
				}
            	
                try {
                    // The body must be a JSON object with "title" and "url" strings; a missing key
                    // throws JSONException, which is printed, and no dialog appears.
                    JSONObject jsonObject = new JSONObject(response.getText());
                    String title = "Bookshelf - " + getString(R.string.store_dialog_title);
                    final String detail = jsonObject.getString("title");
                    final String url = jsonObject.getString("url");

                    DialogHelper.showConfirm(WebViewActivity.this, title, detail,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface,
                                                                        int i) {
                                                        // Only an explicit confirm returns the URL;
                                                        // dismissing the dialog leaves the activity open.
                                                        returnUrl(url);
                                                    }
                                                }
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
        }.executeTask();
    }

	/**
     * Returns the selected URL as the activity result and opens it.
     */
    protected void returnUrl(String url) {
        Intent data = new Intent();
        data.putExtra("url", url);
        setResult(RESULT_OK, data);

        // The result set above is delivered when the activity finishes, and the URL is then opened
        // from this activity's context.
        finish();
		AppUtils.openWebPage(this, url);
    }

    @Override
    public void handleBack() {
    	finish();
    	// The same close animation is used as in the quote screen's back handling.
    	overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
    }

	@Override
	public void onRefreshStarted(View view) {
	}
}
