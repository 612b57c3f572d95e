/*
 * Hosts a payment web page in a WebView and turns the page's redirect to a callback URL into an
 * activity result. onCreate reads the request code, URL, callback URL, type and an optional POST
 * body from the intent extras, sets up the WebView and then loads or posts to the URL. When a page
 * starts loading at an address beginning with the callback URL, handleCallbackUrl decodes it, cuts
 * out the query string and passes it to a parser chosen by the exact callback URL. Each parser
 * sets a result intent and closes the screen through the base back handling. Matching page titles
 * are remembered so that a user who leaves through the exit dialog still returns a title or a
 * no-result marker.
 */
package melnevex.libv3.ui.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import melnevex.lib.debug.DebugSettings;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ui.WebPageClient;
import melnevex.libv3.R;

import org.apache.http.util.EncodingUtils;

public class BuyWebMainView extends android.app.Activity {
    /**
     * Extra keys read in onCreate; callers put the callback URL, target URL, type, POST body,
     * encode flag and request code under these names.
     */
    public final static String CALLBACK_URL_KEY = "key_callback_url";
    public final static String URL_KEY = "url";
    public final static String TYPE_KEY = "type";
    public final static String INV_KEY = "inv";
    public final static String POST_DATA_KEY = "postData";
    public final static String ENCODE_KEY = "encode";
    public final static String REQUEST_CODE_KEY = "key_request_code";
    public final static String INVOICE_NUMBER_KEY = "InvoiceNumber";
    /**
     * A page title containing this prefix or the offline-banking title is kept in paymentTitle and
     * returned when the user leaves through the exit dialog.
     */
    public final static String PAYMENT_RESULT_PREFIX = "Melnevex Paymant Result: ";
    public final static String DRAGONPAY_OFFLINE_TITLE = "Dragonpay - Offline Banking Payment";
    public final static String PAYSLIP_TITLE = "ใบแจ้งค่าสินค้า/บริการ (PaySlip) : PayAtAll";

    /**
     * Extra set by the exit dialog: the remembered title, or DATA_NORESULT_VALUE when no matching
     * title was seen.
     */
    public final static String DATA_RESULT_KEY = "data_result";
    public final static String DATA_NORESULT_VALUE = "data_noresult";

    /**
     * Extras of the result intent built from a callback URL; the authorize code and transaction id
     * are set only by the type 207/208 branch of parseBuqoResult.
     */
    public final static String PURCHASE_RESULT_KEY = "purchase_result";
    public final static String PURCHASE_MESSAGE_KEY = "purchase_message_result";
    public final static String AUTHORIZE_RESULT_KEY = "authrize_result";
    public final static String TRANSACTION_ID_RESULT_KEY = "transactionid_result";

    /**
     * Result code used only by the exit dialog; the callback parsers use type or RESULT_OK
     * instead.
     */
    private int requestCode;
    private WebView webView;
    /**
     * Empty when the extra is absent; every string starts with the empty string, so onPageStarted
     * then calls handleCallbackUrl for every page.
     */
    private String callbackUrl;
    private ProgressBar progressBar;
    private ImageButton backButton;
    private AppCompatEditText urlEditText;
    /**
     * Chooses the branch in parseBuqoResult and is the result code of most parsers.
     */
    private int type;
    /**
     * Null until a page title matching a result marker is received.
     */
    private String paymentTitle;

    private String url;
    private String invoiceNumber;

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        // Window features have to be requested before setContentView; requesting them afterwards
        // makes the framework throw.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.buy_web_main_view);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                Window.PROGRESS_VISIBILITY_ON);

        setTheme(android.R.style.Theme_Holo_Light);

        progressBar = findViewById(R.id.progress_bar);
        urlEditText = findViewById(R.id.url_edit_text);

        // The URL field is shown to test users or when the debug build mode is 0, and hidden
        // otherwise; it is updated on every page either way.
        if (!UserManager.getInstance().getSession().getAccount().isTestUser() && DebugSettings.BuildMode.getBuildMode(getApplicationContext()) != 0) {
            urlEditText.setVisibility(View.GONE);
        } else {
            urlEditText.setVisibility(View.VISIBLE);
        }
        backButton = findViewById(R.id.back_button);

        // Requires the intent to carry extras; with none, getExtras() returns null and this call
        // throws a NullPointerException.
        requestCode = getIntent().getExtras().getInt(REQUEST_CODE_KEY);

        // url stays null when no URL extra is given; otherwise surrounding whitespace is removed
        // before loading.
        String reqURL = getIntent().getExtras().getString(URL_KEY);
        if (reqURL != null) {
            url = reqURL.trim();
        }

        callbackUrl = getIntent().getExtras().getString(CALLBACK_URL_KEY, "");

        type = getIntent().getExtras().getInt(TYPE_KEY);
        invoiceNumber = getIntent().getExtras().getString(INVOICE_NUMBER_KEY, "");

        setupWebView();
        // A null or empty POST body means a GET with no-cache headers; a non-empty body is posted,
        // converted by EncodingUtils under the "BASE64" name when the encode flag is set, else
        // with the platform default charset.
        String postData = getIntent().getExtras().getString(POST_DATA_KEY);
        webView.requestFocus(View.FOCUS_DOWN);
        if (postData == null) {
            Map<String, String> extraHeaders = new HashMap<>(2);
            extraHeaders.put("Pragma", "no-cache");
            extraHeaders.put("Cache-Control", "no-cache");
            webView.loadUrl(url, extraHeaders);
        } else if (postData.isEmpty()) {
            Map<String, String> extraHeaders = new HashMap<>(2);
            extraHeaders.put("Pragma", "no-cache");
            extraHeaders.put("Cache-Control", "no-cache");
            webView.loadUrl(url, extraHeaders);
        } else {

            boolean encode = getIntent().getExtras().getBoolean(ENCODE_KEY);

            if (encode) {
                webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
            } else {
                webView.postUrl(url, postData.getBytes());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's back/forward history in the same bundle as the activity state.
        webView.saveState(outState);
    }

    /**
     * Looks up views, so it must run after setContentView, and after backButton is assigned
     * because it attaches the click listener; onCreate calls it before any load so the clients see
     * the first page.
     */
    private void setupWebView() {
        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(false);
        settings.setUseWideViewPort(true);
        // Together with the no-cache headers sent in onCreate, makes each load fetch from the
        // network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebPageClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(100);
                urlEditText.setText(view.getUrl());
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                // A match may set a result and finish the activity, yet the progress and URL
                // updates below still run for that page.
                if (url.startsWith(callbackUrl)) {
                    // the payment page redirected to the callback url: read the result
                    handleCallbackUrl(url);

                }

                urlEditText.setText(view.getUrl());
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(10);
                super.onPageStarted(view, url, favicon);
            }
        });

        // Uses TitleWebChromeClient so page titles are captured while progress is forwarded to the
        // bar.
        webView.setWebChromeClient(new TitleWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                updateProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through page history first; only on the first page does the button
                // fall through to onBackPressed and the exit dialog.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    private void updateProgress(int newProgress) {

        progressBar.setProgress(newProgress);
    }

    /**
     * Maps the screen density class to a WebView zoom density: high gives FAR, medium MEDIUM, low
     * CLOSE, and any other density FAR.
     */
    private WebSettings.ZoomDensity getZoomDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                return WebSettings.ZoomDensity.FAR;
            case DisplayMetrics.DENSITY_MEDIUM:
                return WebSettings.ZoomDensity.MEDIUM;
            case DisplayMetrics.DENSITY_LOW:
                return WebSettings.ZoomDensity.CLOSE;
        }
        return WebSettings.ZoomDensity.FAR;
    }

    /**
     * Replaces the default back behaviour with a confirmation dialog, so the back key never closes
     * the page directly; the callback parsers call super.onBackPressed() to skip this.
     */
    @Override
    public void onBackPressed() {

        webView.getTitle();
        showExitDialog();
    }

    /**
     * Keeps the latest title containing either result marker; later non-matching titles leave
     * paymentTitle unchanged, so it survives navigation to other pages.
     */
    class TitleWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (title.contains(DRAGONPAY_OFFLINE_TITLE)
                    || title.contains(PAYMENT_RESULT_PREFIX)) {
                paymentTitle = title;
            }
            Log.d("payment", title);
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * Confirming returns paymentTitle or the no-result marker under DATA_RESULT_KEY with
     * requestCode as the result code, then finishes; cancelling only closes the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Are you sure you want to exit?");
        builder.setMessage("You are about to leave this webpage.");
        builder.setPositiveButton(getResources().getString(R.string.exit_confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        if (paymentTitle != null) {
                            intent.putExtra(DATA_RESULT_KEY, paymentTitle);
                        } else {
                            intent.putExtra(DATA_RESULT_KEY, DATA_NORESULT_VALUE);
                        }

                        setResult(requestCode, intent);
                        finish();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.exit_cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Decodes in two steps, percent-decoding then HTML entities, so an escaped separator such as
     * "%26amp%3B" becomes "&amp;" and then "&" before the query is split.
     */
    private void handleCallbackUrl(String urlPrint) {
        Log.d("urltest", urlPrint);
        // Guards the empty callback URL, which would otherwise send every page through the
        // parsers.
        if (callbackUrl.isEmpty()) {
            return;
        }

        try {
            urlPrint = URLDecoder.decode(urlPrint, "UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        String after = Html.fromHtml(urlPrint).toString();
        after = after.replace("&amp;", "&");
        Log.d("urltest", "after = " + after);

        try {
            String findKey = callbackUrl + "?";
            String parseValue = after.substring(after.indexOf(findKey)
                    + findKey.length());

            // The exact callback URL picks the parser; parsers differ in the result code they set
            // (RESULT_OK or type) and in whether "success" must match exactly or only appear in
            // the value.
            switch (callbackUrl) {

                case "http://firstnews.result/info.aspx":
                    parseFirstNewsResult(after, parseValue);
                    break;
                case "http://buqo.result/info.aspx":
                    parseBuqoResult(parseValue);
                    break;
                case "http://malaysia_ipay.result/info.aspx":
                    parseMalaysiaIpayResult(parseValue);
                    break;
                case "http://counterservice_711.result/info.aspx":
                    parseCounterServiceResult(parseValue);
                    break;
                case "http://omise.result/info.aspx":
                    parseOmiseResult(parseValue);
                    break;
                case "http://mol.result/info.aspx":
                    parseMolResult(parseValue);
                    break;
                default:
                    // result=success&message=Purchase success&inv=2000001
                    String[] split = parseValue.split("&");
                    String result = "";
                    String message = "";
                    String inv = "";

                    // Every pair is tested for all three keys, and a value is taken by cutting the
                    // key's length from the start of the pair, so a pair must begin with its key;
                    // a later matching pair overwrites an earlier one.
                    for (String value : split) {

                        if (value.contains("result=")) {
                            result = value.substring("result=".length())
                                    .toLowerCase();
                        }
                        if (value.contains("message=")) {
                            message = value.substring("message=".length());
                        }
                        if (value.contains("inv=")) {
                            inv = value.substring("inv=".length());
                        }
                    }

                    // Only an exact "success" after lower-casing counts: "Success" passes,
                    // "success1" does not.
                    if (result.equals("success")) {

                        Intent intent = new Intent();
                        intent.putExtra(PURCHASE_RESULT_KEY, true);
                        intent.putExtra(PURCHASE_MESSAGE_KEY, message);
                        intent.putExtra(INV_KEY, inv);
                        setResult(Activity.RESULT_OK, intent);
                    } else {

                        Intent intent = new Intent();
                        intent.putExtra(PURCHASE_RESULT_KEY, false);
                        intent.putExtra(PURCHASE_MESSAGE_KEY, message);
                        intent.putExtra(INV_KEY, inv);
                        setResult(Activity.RESULT_OK, intent);
                    }

                    Log.d("payment", message);
                    // Calls the base Activity back handling rather than this class's override, so
                    // the activity finishes without the exit dialog.
                    super.onBackPressed();
                    break;
            }
        } catch (Exception me) {
            Intent intent = new Intent();
            intent.putExtra(PURCHASE_RESULT_KEY, false);
            intent.putExtra(PURCHASE_MESSAGE_KEY, "Protocal server error");
            setResult(Activity.RESULT_OK, intent);
        }

    }

    /**
     * Uses else-if, so each pair fills at most one field, tested in the order result, message,
     * inv; the purchase succeeds when the lower-cased result contains "success" anywhere, and type
     * is the result code.
     */
    private void parseCounterServiceResult(String parseValue) {
        String[] split;
        split = parseValue.split("&");
        String purResult = "";
        String msg = "";
        String inv = "";

        for (String value : split) {

            if (value.contains("result=")) {
                purResult = value.substring("result=".length()).toLowerCase();
            } else if (value.contains("message=")) {
                msg = value.substring("message=".length());
            } else if (value.contains("inv=")) {
                inv = value.substring("inv=".length());
            }

        }

        if (purResult.contains("success")) {

            Intent intent = new Intent();
            intent.putExtra(PURCHASE_RESULT_KEY, true);
            intent.putExtra(PURCHASE_MESSAGE_KEY, msg);
            intent.putExtra(INV_KEY, inv);
            setResult(type, intent);
        } else {

            Intent intent = new Intent();
            intent.putExtra(PURCHASE_RESULT_KEY, false);
            intent.putExtra(PURCHASE_MESSAGE_KEY, msg);
            intent.putExtra(INV_KEY, inv);
            setResult(type, intent);
        }

        super.onBackPressed();
    }

    /**
     * Same parsing and success rule as parseCounterServiceResult, also returning type as the
     * result code.
     */
    private void parseMolResult(String parseValue) {
        String[] split;
        split = parseValue.split("&");
        String purResult = "";
        String msg = "";
        String inv = "";

        for (String value : split) {

            if (value.contains("result=")) {
                purResult = value.substring("result=".length()).toLowerCase();
            } else if (value.contains("message=")) {
                msg = value.substring("message=".length());
            } else if (value.contains("inv=")) {
                inv = value.substring("inv=".length());
            }

        }

        if (purResult.contains("success")) {

            Intent intent = new Intent();
            intent.putExtra(PURCHASE_RESULT_KEY, true);
            intent.putExtra(PURCHASE_MESSAGE_KEY, msg);
            intent.putExtra(INV_KEY, inv);
            setResult(type, intent);
        } else {

            Intent intent = new Intent();
            intent.putExtra(PURCHASE_RESULT_KEY, false);
            intent.putExtra(PURCHASE_MESSAGE_KEY, msg);
            intent.putExtra(INV_KEY, inv);
            setResult(type, intent);
        }

        super.onBackPressed();

    }

    /**
     * Same parsing and success rule as parseCounterServiceResult, also returning type as the
     * result code.
     */
    private void parseOmiseResult(String parseValue) {
        String[] split;
        split = parseValue.split("&");
        String purResult = "";
        String msg = "";
        String inv = "";

        for (String value : split) {

            if (value.contains("result=")) {
                purResult = value.substring("result=".length()).toLowerCase();
            } else if (value.contains("message=")) {
                msg = value.substring("message=".length());
            } else if (value.contains("inv=")) {
                inv = value.substring("inv=".length());
            }

        }

        if (purResult.contains("success")) {

            Intent intent = new Intent();
            intent.putExtra(PURCHASE_RESULT_KEY, true);
            intent.putExtra(PURCHASE_MESSAGE_KEY, msg);
            intent.putExtra(INV_KEY, inv);
            setResult(type, intent);
        } else {

            Intent intent = new Intent();
            intent.putExtra(PURCHASE_RESULT_KEY, false);
            intent.putExtra(PURCHASE_MESSAGE_KEY, msg);
            intent.putExtra(INV_KEY, inv);
            setResult(type, intent);
        }

        super.onBackPressed();
    }

    /**
     * A pair containing "result=" fills only the result; any other pair may fill both message and
     * inv. Success needs exactly "success" after lower-casing, and type is the result code.
     */
    private void parseMalaysiaIpayResult(String parseValue) {
        String[] split = parseValue.split("&");

        String purResult = "";
        String msg = "";
        String inv = "";

        for (String value : split) {
            if (value.contains("result=")) {
                purResult = value.substring("result=".length()).toLowerCase();
            } else {
                if (value.contains("message=")) {
                    msg = value.substring("message=".length());
                }

                if (value.contains("inv=")) {
                    inv = value.substring("inv=".length());
                }
            }
        }

        if (purResult.equals("success")) {

            Intent intent = new Intent();
            intent.putExtra(PURCHASE_RESULT_KEY, true);
            intent.putExtra(PURCHASE_MESSAGE_KEY, msg);
            intent.putExtra(INV_KEY, inv);
            setResult(type, intent);
        } else {

            Intent intent = new Intent();
            intent.putExtra(PURCHASE_RESULT_KEY, false);
            intent.putExtra(PURCHASE_MESSAGE_KEY, msg);
            intent.putExtra(INV_KEY, inv);
            setResult(type, intent);
        }

        super.onBackPressed();
    }

    /**
     * Types 202 and 206 read result, message and inv; types 207 and 208 read a numeric result code
     * with authorize code and transaction id. For any other type no result is set, but the
     * activity still finishes below.
     */
    private void parseBuqoResult(String parseValue) {
        if (type == 202
                || type == 206) {
            // data = result=...&message=...&inv=...
            String[] split = parseValue.split("&");
            String purResult = "";
            String msg = "";
            String inv = "";

            for (String value : split) {
                if (value.contains("result=")) {
                    purResult = value.substring("result=".length()).toLowerCase();
                } else {
                    if (value.contains("message=")) {
                        msg = value.substring("message=".length());
                    }

                    if (value.contains("inv=")) {
                        inv = value.substring("inv=".length());
                    }
                }
            }

            if (purResult.equals("success")) {

                Intent intent = new Intent();
                intent.putExtra(PURCHASE_RESULT_KEY, true);
                intent.putExtra(PURCHASE_MESSAGE_KEY, msg);
                intent.putExtra(INV_KEY, inv);
                setResult(type, intent);
            } else {

                Intent intent = new Intent();
                intent.putExtra(PURCHASE_RESULT_KEY, false);
                intent.putExtra(PURCHASE_MESSAGE_KEY, msg);
                intent.putExtra(INV_KEY, inv);
                setResult(type, intent);
            }
        } else if (type == 207 || type == 208) {
            // data = transactionId=...&authorizeCode=...&resultCode=200&inv=...&message=...
            String[] split = parseValue.split("&");
            String resultCode = "";
            String msg = "";
            String inv = "";
            String authorizeCode = "";
            String transId = "";


            // Keys are tested in the order resultCode, message, authorizeCode; only a pair
            // matching none of them is checked for transactionId and inv, and such a pair may fill
            // both.
            for (String value : split) {
                if (value.contains("resultCode=")) {
                    resultCode = value.substring("resultCode=".length()).toLowerCase();
                } else {
                    if (value.contains("message=")) {
                        msg = value.substring("message=".length());
                    } else if (value.contains("authorizeCode=")) {
                        authorizeCode = value.substring("authorizeCode=".length());
                    } else {
                        if (value.contains("transactionId=")) {
                            transId = value.substring("transactionId=".length());
                        }

                        if (value.contains("inv=")) {
                            inv = value.substring("inv=".length());
                        }
                    }
                }
            }


            // Success only when resultCode is exactly "200": "resultCode=200&authorizeCode=A1"
            // returns true with authorize code "A1", while "201" returns false with no authorize
            // or transaction extras.
            if (resultCode.equals("200")) {

                Intent intent = new Intent();
                intent.putExtra(PURCHASE_RESULT_KEY, true);
                intent.putExtra(AUTHORIZE_RESULT_KEY, authorizeCode);
                intent.putExtra(TRANSACTION_ID_RESULT_KEY, transId);
                intent.putExtra(PURCHASE_MESSAGE_KEY, msg);
                intent.putExtra(INV_KEY, inv);
                setResult(type, intent);
            } else {

                Intent intent = new Intent();
                intent.putExtra(PURCHASE_RESULT_KEY, false);
                intent.putExtra(PURCHASE_MESSAGE_KEY, msg);
                intent.putExtra(INV_KEY, inv);
                setResult(type, intent);
            }

        }

        // Finishes through the base back handling whichever branch ran, including when no result
        // was set.
        super.onBackPressed();

    }

    /**
     * Results come from parseValue, which handleCallbackUrl has already decoded; the decoding of
     * paramURL here only feeds the log line. All three keys are tested on every pair, and
     * RESULT_OK is the result code.
     */
    private void parseFirstNewsResult(String paramURL, String parseValue) {

        String after = paramURL;
        try {
            after = URLDecoder.decode(after, "UTF-8");


        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        after = Html.fromHtml(after).toString();
        after = after.replace("&amp;", "&");
        Log.d("urltest", "after = " + after);

        String[] split = parseValue.split("&");
        String purResult = "";
        String msg = "";
        String inv = "";

        for (String value : split) {
            if (value.contains("result=")) {
                purResult = value.substring("result=".length()).toLowerCase();
            }
            if (value.contains("message=")) {
                msg = value.substring("message=".length());
            }
            if (value.contains("inv=")) {
                inv = value.substring("inv=".length());
            }
        }

        if (purResult.equals("success")) {

            Intent intent = new Intent();
            intent.putExtra(PURCHASE_RESULT_KEY, true);
            intent.putExtra(PURCHASE_MESSAGE_KEY, msg);
            intent.putExtra(INV_KEY, inv);

            setResult(Activity.RESULT_OK, intent);
        } else {

            Intent intent = new Intent();
            intent.putExtra(PURCHASE_RESULT_KEY, false);
            intent.putExtra(PURCHASE_MESSAGE_KEY, msg);
            intent.putExtra(INV_KEY, inv);
            setResult(Activity.RESULT_OK, intent);
        }

        super.onBackPressed();
    }

}
