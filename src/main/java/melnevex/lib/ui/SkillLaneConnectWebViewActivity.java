/*
 * Loads the page named by the EXTRA_URL extra in a WebView with JavaScript on, and checks every
 * page start for code and status query parameters. A non-empty code with status success goes back
 * to the caller under EXTRA_SUCCESS_TOKEN with RESULT_OK. A code with any other status shows a
 * toast and closes without setting a result. An editable address bar, shown only for test accounts
 * or build mode 0, lets the URL be changed by hand. The back button walks the WebView history
 * before leaving, and opening and closing both fade.
 */
package melnevex.lib.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import melnevex.lib.R;
import melnevex.lib.debug.DebugSettings;
import melnevex.lib.ookbeeme.service.UserManager;

/**
 * Shows the SkillLane connect page and returns the received code as result on success.
 *
 */
public class SkillLaneConnectWebViewActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "URL_KEY";
    public static final String EXTRA_SUCCESS_TOKEN = "SUCCESS_TOKEN_KEY";

    private EditText urlInput;
    private ImageButton backButton;
    private TextView goButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_lane_connect_web_view);
        // Fade animation for the opening transition; finish applies the same one when closing.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        Intent it = getIntent();
        String urlString = it.getStringExtra(EXTRA_URL);
        final WebView webView = (WebView) findViewById(R.id.web_view);

        urlInput = (EditText) findViewById(R.id.url_input);
        goButton = (TextView) findViewById(R.id.go_button);


        // The bar is hidden only when the account is not a test user and the build mode is not 0;
        // either condition alone keeps it visible.
        if (!UserManager.getInstance().getSession().getAccount().isTestUser()
                && DebugSettings.BuildMode.getBuildMode(getApplicationContext()) != 0) {
            urlInput.setVisibility(View.GONE);
            findViewById(R.id.url_bar).setVisibility(View.GONE);
        } else {
            urlInput.setVisibility(View.VISIBLE);
            findViewById(R.id.url_bar).setVisibility(View.VISIBLE);
        }

        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard's Go action loads the typed address; other actions return
                // false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    webView.loadUrl(urlInput.getText().toString());
                    return true;
                }
                return false;
            }
        });

        backButton = (ImageButton) findViewById(R.id.back_button);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After redirects, the bar shows the address actually loaded.
                urlInput.setText(view.getUrl());

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                try {
                    Uri uri = Uri.parse(url);
                    String status = uri.getQueryParameter("status");
                    String code = uri.getQueryParameter("code");
                    // For example, a start URL ending "?status=success&code=abc" returns "abc".
                    // With "?status=failed&code=abc" the toast ends with abc and no result is set,
                    // so the caller gets the default cancelled result.
                    if (!TextUtils.isEmpty(code)) {
                        if (status.equalsIgnoreCase("success")) {
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_SUCCESS_TOKEN, code);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(SkillLaneConnectWebViewActivity.this, "Something went wrong. Please try again later" + code, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        // Returning here skips updating the bar and the default onPageStarted once
                        // the activity is closing.
                        return;
                    }
                } catch (Exception e) {
                    // Parse failures, or a code with no status parameter, land here; the page then
                    // loads as normal.
                    e.printStackTrace();

                }

                urlInput.setText(view.getUrl());
                super.onPageStarted(view, url, favicon);
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl(urlString);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    onBackPressed();
                }
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(urlInput.getText().toString());
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade replaces the default closing animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
