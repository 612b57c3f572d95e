/*
 * Drives an in-app purchase: it either checks out one item directly or routes a cart to one of
 * several payment services chosen by a flow code and a sub-code. The entry point start stores the
 * cart, the total and a listener in fields, sets requestCode, and calls one payWith… method. Each
 * payWith… method shows a progress dialog, rebuilds the cart with single-issue items first, and
 * sends a request through the SpiceManager or the app client. On success, most flows open
 * BuyWebMainView with startActivityForResult. The SMART path instead waits for a dialog to call
 * back through pageListener, so those calls read the cart, total and requestCode left by the
 * latest start.
 */
package melnevex.libv3.older;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.SpiceRequest;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.data.PaysbuyRequestInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.config.StorageManager;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.BaseRequest;
import melnevex.lib.request.RequestCallback;
import melnevex.lib.request.Result;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.audio.AudioAccessResponse;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.listener.BooleanCallback;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.libv3.R;
import melnevex.libv3.callback.PageListener;
import melnevex.libv3.callback.SimpleListener;
import melnevex.libv3.service.shop.payment.MolPaymentCore;
import melnevex.libv3.service.shop.payment.OMISEPaymentCore;
import melnevex.libv3.service.shop.payment.ObServicePaymentContext;
import melnevex.libv3.service.shop.payment.PaymentResultCore;
import melnevex.libv3.service.shop.payment.SmartClaimCore;
import melnevex.libv3.service.shop.payment.SmartPaymentTransactionCore;
import melnevex.libv3.service.shop.payment.dialog.SMARTAirtimeDialog;
import melnevex.libv3.service.shop.payment.iPayPaymentCore;
import melnevex.libv3.ui.base.BuyWebMainView;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.v4.item.purchase.PurchaseItem;

/**
 * One instance keeps mutable cart state between calls, so it serves one purchase at a time;
 * calling start again replaces the items, total, listener and request code used by any callback
 * still pending.
 */
public class PurchaseFlow {
    /**
     * Where these result URLs are used, the same value goes into the payment request and into
     * BuyWebMainView as key_callback_url, so the service and the web screen agree on where the
     * flow ends.
     */
    public static final String FIRSTNEWS_RESULT_URL = "http://firstnews.result/info.aspx";
    public static final String BUQO_RESULT_URL = "http://buqo.result/info.aspx";
    public static final String MALAYSIA_IPAY_RESULT_URL = "http://malaysia_ipay.result/info.aspx";
    public static final String COUNTER_SERVICE_RESULT_URL = "http://counterservice_711.result/info.aspx";
    public static final String OMISE_RESULT_URL = "http://omise.result/info.aspx";
    public static final String MOL_RESULT_URL = "http://mol.result/info.aspx";

    /**
     * Sub-codes are matched against paySubCode in start. CODE_CS and CODE_CS_COUNTER hold the same
     * text, so either constant matches the same input.
     */
    public static final String CODE_CC = "CC";
    public static final String CODE_CS = "CS";
    public static final String CODE_CS_COUNTER = "CS";
    public static final String CODE_OM = "OM";
    public static final String CODE_PP = "PP";
    public static final String CODE_SM = "SM";
    public static final String CODE_SC = "SC";
    public static final String CODE_TN = "TN";
    public static final String CODE_OB = "OB";
    public static final String CODE_IP = "IP";
    public static final String CODE_MO = "MO";
    public static final String CODE_MB = "MB";
    public static final String CODE_AO = "AO";
    public static final String CODE_RO = "RO";
    public static final String CODE_HL = "HL";

    private static final String CHECKING_TRANSACTION_MESSAGE = "Checking transaction please wait...";
    private static final String PURCHASING_MESSAGE = "Purchaseing...";
    public static final String TYPE_SUBSCRIBE = "Subscribe";
    /**
     * In showProgress only STEP_7, STEP_9 and STEP_12 pick a special message; any other value,
     * including the STEP_4 passed by every call here, gets the default resource message.
     */
    private static final int STEP_0 = 0;
    private static final int STEP_1 = 1;
    private static final int STEP_2 = 2;
    private static final int STEP_3 = 3;
    private static final int STEP_4 = 4;
    private static final int STEP_5 = 5;
    private static final int STEP_6 = 6;
    private static final int STEP_7 = 7;
    private static final int STEP_8 = 8;
    private static final int STEP_9 = 9;
    private static final int STEP_10 = 10;
    private static final int STEP_11 = 11;
    private static final int STEP_12 = 12;
    private static final int STEP_13 = 13;
    private static final int STEP_14 = 14;

    public static final String TYPE_BOOK = "Book";
    public static final String TYPE_AUDIO = "Audio";
    public static final String TYPE_SKILLLANE = "Skilllane";
    public static final int NO_TYPE = -1;
    /**
     * These codes become requestCode and the "type" extra or request code of
     * startActivityForResult, so the activity that gets the result can tell which flow finished.
     */
    public static final int TYPE_100 = 100;
    public static final int TYPE_101 = 101;
    public static final int TYPE_102 = 102;
    public static final int TYPE_103 = 103; // Counter Service
    public static final int TYPE_104 = 104; // Omise
    public static final int TYPE_200 = 200;
    public static final int TYPE_201 = 201; // Dragonpay
    public static final int TYPE_202 = 202; // Dragonpay Credit Card
    public static final int TYPE_203 = 203; // SMART
    public static final int TYPE_204 = 204; // SUN
    public static final int TYPE_205 = 205; // TALKNTEXT
    public static final int TYPE_206 = 206; // Dragonpay Paypal
    public static final int TYPE_207 = 207; // SMART Regular Pay
    public static final int TYPE_208 = 208; // SMART One Time Pay
    public static final int TYPE_300 = 300;
    public static final int TYPE_301 = 301; // Ngan Luong
    public static final int TYPE_400 = 400;
    public static final int TYPE_401 = 401;
    public static final int TYPE_402 = 402;
    public static final int TYPE_403 = 403; // Malaysia
    public static final int TYPE_404 = 404; // MOL
    /**
     * Evaluated once when the class loads, so MelnevexConfig must be ready before PurchaseFlow is
     * first touched; the iPay flow sends it as its finish address.
     */
    public static final String ON_PURCHASE_FINISH_URL = MelnevexConfig.getInstance().getAppScheme() + "://on_purchase/finish";
    public static int MODE_DEFAULT = 0;
    public static int MODE_ALTERNATE = 1;
    private final String purchasePrefix = "Purchase ";
    /**
     * Used for dialogs, toasts and launching the payment screens, so it must stay alive until the
     * callbacks run.
     */
    private Activity activity;
    /**
     * Runs the robospice requests; its listeners call back into this object's fields after the
     * request completes.
     */
    private com.octo.android.robospice.SpiceManager spiceManager;
    /**
     * Cart copied in by start and read later by every payment method, including the deferred SMART
     * ones; it is cleared and refilled, never replaced.
     */
    private List<PayItemInfo> items;
    /**
     * Notified after a payment screen is launched; null-checked before each use, so start may pass
     * null.
     */
    private SimpleListener listener;
    /**
     * Cart total set by start and sent with each request, as a float or turned to text (120f
     * becomes "120.0").
     */
    private float price = 0;
    /**
     * Holds the dialog opened by the last showProgress call, so dismissProgress can close it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by start for each flow; paysbuyCallback uses it as the startActivityForResult code, and
     * the SMART methods map it to a service name.
     */
    private int requestCode;

    /**
     * The item list is created once here and then reused, because start clears and refills it
     * rather than assigning a new list.
     */
    public PurchaseFlow(Activity activity, com.octo.android.robospice.SpiceManager spiceManager) {
        items = new ArrayList<>();
        this.activity = activity;
        this.spiceManager = spiceManager;
    }

    /**
     * Handed to SMARTAirtimeDialog with the requestCode: a selected page starts the regular
     * payment and a deselected page starts the one-time-click payment. The int the dialog passes
     * back becomes the request code of startActivityForResult.
     */
    private PageListener pageListener = new PageListener() {
        @Override
        public void onPageSelected(int index) {
            // Regular
            payWithSmartRegular(index);
        }

        @Override
        public void onPageDeselected(int index) {
            // One Time Click
            payWithSmartOneTimeClick(index);
        }
    };

    /**
     * Direct checkout of one PurchaseItem. The quantity and the item's codes, price and title go
     * into a PayItemInfo, and purchaseSingle reports the outcome to the callback.
     */
    public void purchase(PurchaseItem purchaseItem, int quantity, final BooleanCallback callback) {
        showProgress(STEP_4);
        // Type precedence: subscription issues win, then SKILLLANE content, else Book; a
        // subscription item whose content type is SKILLLANE is still sent as Subscribe.
        String type = purchaseItem.isSubscriptionIssues() ? TYPE_SUBSCRIBE : ((purchaseItem.getContentType() == ContentType.SKILLLANE) ? TYPE_SKILLLANE : TYPE_BOOK);
        PayItemInfo payItemInfo = new PayItemInfo(purchaseItem.getPurchaseCode(), quantity, type, purchaseItem.getPrice(), purchaseItem.getTitle(), purchaseItem.getIssueCode());
        purchaseSingle(payItemInfo, callback);
    }

    /**
     * Claims the item identified by isbn through the purchase service's getFreeItem call, using
     * the session token; the callback gets onTrue only when the response payload reports true.
     */
    public void addToLibrary(String isbn, final BooleanCallback callback) {
        showProgress(STEP_4);

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getPurchaseService().getFreeItem(
                UserManager.getInstance().getSession().getAccount().getToken(), isbn, 2
        );

        // The cast in onRequestSuccess assumes getFreeItem yields an AudioAccessResponse; any
        // other result type throws ClassCastException inside the listener.
        spiceManager.execute(request, new RequestListener() {
            @Override
            public void onRequestSuccess(Object result) {
                AudioAccessResponse data = (AudioAccessResponse) result;

                handleResponse(data);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Transport failure closes the progress dialog before the toast so the message is
                // not hidden behind it.
                dismissProgress();
                Toast.makeText(activity, "Fail to add library", Toast.LENGTH_LONG).show();
                callback.onFalse();
            }

            public void handleResponse(AudioAccessResponse result) {
                dismissProgress();

                // A successful transport with an unsuccessful payload ends in onFalse, as a
                // transport failure does.
                if (result.getData().getValue()) {
                    callback.onTrue();
                } else {
                    Toast.makeText(activity, "Fail to add library", Toast.LENGTH_LONG).show();
                    callback.onFalse();
                }
            }
        });
    }

    /**
     * Sends a one-element list to checkOutFreeBooksEx for the current user. onCancelled does
     * nothing, so a cancelled request leaves the progress dialog open and never calls the
     * callback.
     */
    private void purchaseSingle(PayItemInfo payItemInfo, final BooleanCallback callback) {
        List<PayItemInfo> itemInfos = new ArrayList<>();
        itemInfos.add(payItemInfo);

        BaseRequest<PaysbuyRequestInfo> request = AppSession.getInstance().getClient().checkOutFreeBooksEx(UserManager.getInstance().getSession().getAccount().getUserId(), itemInfos);
        request.setCallback(new RequestCallback<PaysbuyRequestInfo>() {
            @Override
            public void onCancelled() {

            }

            @Override public void onResult(Result<PaysbuyRequestInfo> obj) {
                PaysbuyRequestInfo data;
                dismissProgress();

                // Two layers of success: obj.isSuccess covers the call itself, and data.isIssucess
                // covers the checkout; either failing ends in onFalse with a different toast.
                if (obj.isSuccess()) {
                    data = obj.getData();
                    if (data.isIssucess()) {
                        // The current screen's refresh state is reset before onTrue, so the caller
                        // sees a settled screen when it reacts.
                        ScreenHolder.getInstance().getScreen().setRefreshing(false,false);
                        callback.onTrue();
                    } else {
                        DialogUtils.showToast(activity, "false : "+data.getErrorMessage(), Toast.LENGTH_LONG);
                        callback.onFalse();
                    }
                } else {
                    DialogUtils.showToast(activity,  "Buy fail Please try again later"+ obj.getMessage(), Toast.LENGTH_LONG);
                    callback.onFalse();
                }
            }
        });

        request.execute2(activity);
    }

    /**
     * Stores the listener, copies info into items and saves total, then dispatches on flowCode and
     * paySubCode. An unknown flowCode, or a sub-code no branch accepts, does nothing: no dialog,
     * no request, no listener event. The previous requestCode is kept in that case. Example:
     * ("WEB_PHP", "pp") sets requestCode to TYPE_206 and calls payWithDragonpay.
     */
    public void start(String flowCode, float total, String paySubCode, List<PayItemInfo> info, SimpleListener sl) {
        listener = sl;
        // Clearing first keeps items from an earlier start out of this cart; addAll copies the
        // references, so later changes to the caller's list do not reach it.
        items.clear();
        items.addAll(info);
        price = total;

        if (flowCode.equalsIgnoreCase("WEB_TH")) {
            if (paySubCode.equalsIgnoreCase(CODE_CC)) {
                // Pays Buy Credit Charge Card
                requestCode = TYPE_102;
                payWithPaysbuy(paySubCode);
            } else if (paySubCode.equalsIgnoreCase(CODE_CS)) {
                requestCode = TYPE_101;
                payWithPaysbuy(paySubCode);
            }
        } else if (flowCode.equalsIgnoreCase("COUNTER_SERVICE")) { // Counter Service
            if (paySubCode.equalsIgnoreCase(CODE_CS_COUNTER)) {
                requestCode = TYPE_103;
                payWithCounterService();
            }
        } else if (flowCode.equalsIgnoreCase("OMISE")) { // Omise
            if (paySubCode.equalsIgnoreCase(CODE_OM)) {
                requestCode = TYPE_104;
                payWithOmise();
            }
        } else if (flowCode.equalsIgnoreCase("WEB_PHP")) { // Dragon Pay
            if (paySubCode.equalsIgnoreCase(CODE_CC) || paySubCode.equalsIgnoreCase(CODE_CS) || paySubCode.equalsIgnoreCase(CODE_PP)) {
                if (paySubCode.equalsIgnoreCase(CODE_CC)) {
                    requestCode = TYPE_202;
                } else if (paySubCode.equalsIgnoreCase(CODE_CS)) {
                    requestCode = TYPE_201;
                } else if (paySubCode.equalsIgnoreCase(CODE_PP)) {
                    requestCode = TYPE_206;
                }
                payWithDragonpay(flowCode, paySubCode);
            }
        } else if (flowCode.equalsIgnoreCase("SMART")) { // SMART
            if (paySubCode.equalsIgnoreCase(CODE_SM)) {
                requestCode = TYPE_203;
            } else if (paySubCode.equalsIgnoreCase(CODE_SC)) {
                requestCode = TYPE_204;
            } else if (paySubCode.equalsIgnoreCase(CODE_TN)) {
                requestCode = TYPE_205;
            }
            showSmartDialog(requestCode);
        } else if (flowCode.equalsIgnoreCase("WEB_VN")) { // Ngan Loung
            requestCode = TYPE_301;
            payWithNganLoung(flowCode, paySubCode);
        } else if (flowCode.equalsIgnoreCase("WEB_MY")) { // Malaysia
            requestCode = TYPE_403;
            if (paySubCode.equals(CODE_IP)) {
                payWithIpay();
            } else if (paySubCode.equals(CODE_MO)) {
                payWithMol();
            }
        }
    }

    /**
     * Builds the MOL request from the session: numeric account id, access token, a full name of
     * first and last name joined by one space, and the mobile number. The price goes as text and
     * MOL_RESULT_URL as the return address. Success opens BuyWebMainView with the invoice number
     * and TYPE_404.
     */
    private void payWithMol() {
        showProgress(STEP_4);
        List<PayItemInfo> items = new ArrayList<>();

        // Items with an issue count of 1 are each inserted at the front, so they come before all
        // others in reverse of their input order. Example: A(1), B(3), C(1) gives [A], then [A,
        // B], then [C, A, B].
        for (PayItemInfo payItemInfo : this.items) {
            if (payItemInfo.getIssueCount() == 1) {
                items.add(0, payItemInfo);
            } else {
                items.add(payItemInfo);
            }
        }

        UserSession userSession = UserManager.getInstance().getSession().getAccount();
        AuthToken authToken;
        String accountId;
        String fullName;
        String phone;

        authToken = userSession.getToken();
        // The numeric id goes out as its decimal text, as in the Omise and iPay flows.
        accountId = String.valueOf(authToken.getMelnevexNumericId());
        fullName = userSession.getProfileDetail().getFirstName() + " " + userSession.getProfileDetail().getLastName();
        phone = userSession.getProfileDetail().getMobilePhoneNumber();
        String accessToken = authToken.getAccessToken();

        String baseUrl = StorageManager.folderName;

        SpiceRequest request;
        request = ObServicePaymentContext.getInstance().requestPaymentWithMol(baseUrl, accessToken, MOL_RESULT_URL, String.valueOf(price), items, accountId, fullName, phone);

        spiceManager.execute(request, new RequestListener() {
            @Override public void onRequestSuccess(Object result) {
                MolPaymentCore data;

                data = (MolPaymentCore) result;
                handleMolResult(data);
            }

            @Override public void onRequestFailure(SpiceException spiceException) {
                dismissProgress();
                // A failure with no message closes the dialog silently, with no toast and no
                // listener call.
                if (spiceException != null && !TextUtils.isEmpty(spiceException.getMessage())) {
                    DialogUtils.showToast(activity, spiceException.getMessage(), Toast.LENGTH_LONG);
                }
            }

            public void handleMolResult(MolPaymentCore data) {
                dismissProgress();
                // The null and empty-URL check runs before isSuccess, so a response with no URL
                // shows the URL toast whatever its success flag says.
                if (data == null || TextUtils.isEmpty(data.getData().getUrl())) {
                    Toast.makeText(activity, "OMISE : " + "Error Cannot Get Service URL", Toast.LENGTH_LONG).show();
                    return;
                }
                if (data.getData().isSuccess()) {
                    String url = data.getData().getUrl();
                    String invoiceNumber = data.getData().getInvoiceNumber();
                    Intent intent = new Intent(activity, BuyWebMainView.class);

                    intent.putExtra("key_callback_url", MOL_RESULT_URL);
                    intent.putExtra("url", url);
                    intent.putExtra("type", TYPE_404);
                    intent.putExtra("InvoiceNumber", invoiceNumber);
                    // The listener is told only after the web screen has been launched; both
                    // failure toasts skip it.
                    activity.startActivityForResult(intent, TYPE_404);

                    if (listener != null) {
                        listener.onSimpleEvent();
                    }
                } else {
                    Toast.makeText(activity, "OMISE : " + "Return Data Not Success", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Shared callback for payWithPaysbuy. It reads requestCode when the result arrives, so the
     * launch gets TYPE_102 or TYPE_101, whichever start set last.
     */
    private RequestCallback<PaysbuyRequestInfo> paysbuyCallback = new RequestCallback<PaysbuyRequestInfo>() {
        @Override public void onResult(Result<PaysbuyRequestInfo> obj) {

            dismissProgress();
            if (obj.isSuccess()) {
                // The refid from the response is appended as is to the Paysbuy pay-now URL; the setting
                // melnevex.paysbuy.url can point its host elsewhere.
                String url = System.getProperty("melnevex.paysbuy.url", "https://www.paysbuy.com/api_payment/") + "paynow.aspx?refid=" + obj.getData().getRefString();
                Intent intent = new Intent(activity, BuyWebMainView.class);
                intent.putExtra("url", url);
                // Unlike the other web flows, no key_callback_url or type extra is added; only the
                // URL and the request code tell the screen which flow this is.
                activity.startActivityForResult(intent, requestCode);
                if (listener != null) listener.onSimpleEvent();
            } else {
                Toast.makeText(activity, obj.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override public void onCancelled() {

        }
    };

    /**
     * Sends the user id, the total as Float.toString text, the reordered cart and the sub-code (CC
     * or CS) to payWithPaysbuyEx; the result comes back through paysbuyCallback.
     */
    private void payWithPaysbuy(String subCode) {
        showProgress(STEP_4);
        List<PayItemInfo> items = new ArrayList<>(this.items.size());

        for (PayItemInfo payItemInfo : this.items) {
            if (payItemInfo.getIssueCount() == 1) items.add(0, payItemInfo);
            else items.add(payItemInfo);
        }

        BaseRequest<PaysbuyRequestInfo> requestRequestInfo = AppSession.getInstance().getClient().payWithPaysbuyEx(UserManager.getInstance().getSession().getAccount().getUserId(), Float.toString(price), items, subCode);
        requestRequestInfo.setCallback(paysbuyCallback);
        requestRequestInfo.execute2(activity);
    }

    /**
     * Sends the user id, the float total, COUNTER_SERVICE_RESULT_URL and the reordered cart; a
     * successful result opens the returned URL in BuyWebMainView under TYPE_103.
     */
    private void payWithCounterService() {
        showProgress(STEP_4);
        List<PayItemInfo> items = new ArrayList<>(this.items.size());

        for (PayItemInfo payItemInfo : this.items) {
            if (payItemInfo.getIssueCount() == 1) items.add(0, payItemInfo);
            else items.add(payItemInfo);
        }

        // A network failure only closes the progress dialog, with no toast and no listener event.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServicePaymentContext.getInstance().requestPaymentCounterService711ShoppingCart(UserManager.getInstance().getSession().getAccount().getUserId(), price, COUNTER_SERVICE_RESULT_URL, items);
        spiceManager.execute(request, new RequestListener() {
            @Override public void onRequestSuccess(Object result) {
                PaymentResultCore data = (PaymentResultCore) result;
                handleCounterServiceResult(data);
            }

            @Override public void onRequestFailure(SpiceException spiceException) {
                dismissProgress();
            }

            public void handleCounterServiceResult(PaymentResultCore data) {
                dismissProgress();
                // The server's own message is shown when the result is not successful, so the
                // wording of that error comes from the service.
                if (data.getResult().isSuccess()) {
                    String url = data.getResult().getUrl();

                    Intent intent = new Intent(activity, BuyWebMainView.class);

                    intent.putExtra("key_callback_url", COUNTER_SERVICE_RESULT_URL);
                    intent.putExtra("url", url);
                    intent.putExtra("type", TYPE_103);
                    activity.startActivityForResult(intent, TYPE_103);

                    if (listener != null) listener.onSimpleEvent();
                } else {
                    Toast.makeText(activity, data.getResult().getMessage(), Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * Same session fields as payWithMol, minus name and phone. The result has to contain a URL,
     * and a successful result opens BuyWebMainView with the invoice number and TYPE_104.
     */
    private void payWithOmise() {
        showProgress(STEP_4);

        List<PayItemInfo> items = new ArrayList<>();

        for (PayItemInfo payItemInfo : this.items) {
            if (payItemInfo.getIssueCount() == 1) {
                items.add(0, payItemInfo);
            } else {
                items.add(payItemInfo);
            }
        }

        AuthToken authToken = UserManager.getInstance().getSession().getAccount().getToken();
        String accountId = String.valueOf(authToken.getMelnevexNumericId());
        String accessToken = authToken.getAccessToken();
        String baseUrl = StorageManager.folderName;

        SpiceRequest request = ObServicePaymentContext.getInstance().requestPaymentOMISE(baseUrl, accountId, accessToken, OMISE_RESULT_URL, String.valueOf(price), items);
        spiceManager.execute(request, new RequestListener() {
            @Override public void onRequestSuccess(Object result) {
                OMISEPaymentCore data = (OMISEPaymentCore) result;
                handleOmiseResult(data);
            }

            @Override public void onRequestFailure(SpiceException spiceException) {
                dismissProgress();
                if (spiceException != null && !TextUtils.isEmpty(spiceException.getMessage())) {
                    DialogUtils.showToast(activity, spiceException.getMessage(), Toast.LENGTH_LONG);
                }
            }

            public void handleOmiseResult(OMISEPaymentCore data) {
                dismissProgress();
                // A null response or empty URL returns before the listener call at the end, so
                // only that case skips the listener.
                if (data == null || TextUtils.isEmpty(data.getResult().getUrl())) {
                    Toast.makeText(activity, "OMISE : " + "Error Cannot Get Service URL", Toast.LENGTH_LONG).show();
                    return;
                }
                if (data.getResult().isSuccess()) {
                    String url = data.getResult().getUrl();
                    String invoiceNumber = data.getResult().getInvoiceNumber();
                    Intent intent = new Intent(activity, BuyWebMainView.class);

                    intent.putExtra("key_callback_url", OMISE_RESULT_URL);
                    intent.putExtra("url", url);
                    intent.putExtra("type", TYPE_104);
                    intent.putExtra("InvoiceNumber", invoiceNumber);
                    activity.startActivityForResult(intent, TYPE_104);
                } else {
                    Toast.makeText(activity, "OMISE : " + "Return Data Not Success", Toast.LENGTH_LONG).show();
                }
                // Placed after the if/else, so the listener fires both after a launch and after
                // the "Return Data Not Success" toast.
                if (listener != null) listener.onSimpleEvent();
            }
        });
    }

    /**
     * dragonType is the flow code from start and subCode picks the endpoint. The request carries
     * the user id, the float total, BUQO_RESULT_URL and the reordered cart.
     */
    private void payWithDragonpay(String dragonType, String subCode) {
        showProgress(STEP_4);
        List<PayItemInfo> items = new ArrayList<>(this.items.size());

        for (PayItemInfo payItemInfo : this.items) {
            if (payItemInfo.getIssueCount() == 1) items.add(0, payItemInfo);
            else items.add(payItemInfo);
        }
        String baseUrl = "";

        // A switch on a String compares exactly, so only the upper-case CC, CS and PP choose an
        // endpoint here, while start accepted them in any case.
        switch (subCode) {
            case CODE_CC:
                baseUrl = "https://pymt-dragonpay.obapi.io/payment/creditcard/request/";
                break;

            case CODE_CS:
                baseUrl = "https://pymt-dragonpay.obapi.io/payment/other/request/";
                break;

            case CODE_PP:
                baseUrl = "https://pymt-dragonpay.obapi.io/payment/paypal/request/";
                break;
        }

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServicePaymentContext.getInstance().requestPaymentShoppingCart(baseUrl, UserManager.getInstance().getSession().getAccount().getUserId(), subCode, price, BUQO_RESULT_URL, items, dragonType);
        spiceManager.execute(request, new RequestListener() {
            @Override public void onRequestSuccess(Object result) {
                PaymentResultCore data = (PaymentResultCore) result;
                handleDragonpayResult(data);
            }

            @Override public void onRequestFailure(SpiceException spiceException) {
                dismissProgress();
            }

            public void handleDragonpayResult(PaymentResultCore data) {
                dismissProgress();
                if (data.getResult().isSuccess()) {
                    String url = data.getResult().getUrl();

                    Intent intent = new Intent(activity, BuyWebMainView.class);

                    intent.putExtra("key_callback_url", BUQO_RESULT_URL);
                    intent.putExtra("url", url);
                    intent.putExtra("type", TYPE_202);
                    // TYPE_202 is used for both the extra and the request code whichever sub-code
                    // was chosen, though start set requestCode to 201, 202 or 206.
                    activity.startActivityForResult(intent, TYPE_202);

                    if (listener != null) listener.onSimpleEvent();
                } else {
                    Toast.makeText(activity, data.getResult().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Runs when the SMART dialog reports a selected page. The service name comes from requestCode
     * and the price from the stored total, so a later start would change what this sends.
     */
    private void payWithSmartRegular(final int type) {
        showProgress(STEP_4);
        List<PayItemInfo> items = new ArrayList<>(this.items.size());

        for (PayItemInfo payItemInfo : this.items) {
            if (payItemInfo.getIssueCount() == 1) items.add(0, payItemInfo);
            else items.add(payItemInfo);
        }

        // smartServiceName maps TYPE_203, TYPE_205 and TYPE_204 to names; any other requestCode
        // yields the initial empty name.
        String serviceType = smartServiceName(requestCode);

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest s_request = ObServicePaymentContext.getInstance().requestPaymentRegularShoppingCart(serviceType, UserManager.getInstance().getSession().getAccount().getUserId(), price, BUQO_RESULT_URL, items);

        spiceManager.execute(s_request, new RequestListener() {
            @Override public void onRequestSuccess(Object result) {
                SmartPaymentTransactionCore data = (SmartPaymentTransactionCore) result;
                handleSmartResult(data);
            }

            @Override public void onRequestFailure(SpiceException spiceException) {
                dismissProgress();
                Toast.makeText(activity, "Regular Connection fail.", Toast.LENGTH_LONG).show();
            }

            public void handleSmartResult(SmartPaymentTransactionCore data) {
                dismissProgress();
                if (data.getResult().isSuccess()) {
                    String uri = data.getResult().getUri();
                    Intent intent = new Intent(activity, BuyWebMainView.class);

                    intent.putExtra("key_callback_url", BUQO_RESULT_URL);
                    intent.putExtra("url", uri);
                    intent.putExtra("type", TYPE_207);
                    // The type extra is fixed at TYPE_207 while the activity request code is the
                    // value the dialog passed in, so the two can differ.
                    activity.startActivityForResult(intent, type);

                    if (listener != null) listener.onSimpleEvent();
                } else {
                    String message = data.getResult().getMessage();
                    // Failure shows a blocking alert with the server message and one OK button
                    // rather than a toast.
                    DialogHelper.showAlertDialog(activity, false, "", message, activity.getResources().getString(R.string.dialog_ok), "", false, true, null, null);
                }
            }
        });

    }

    /**
     * Mirror of payWithSmartRegular for the one-time-click request: same cart ordering, service
     * name and return URL, with TYPE_208 as the type extra.
     */
    private void payWithSmartOneTimeClick(final int type) {
        showProgress(STEP_4);
        List<PayItemInfo> items = new ArrayList<>(this.items.size());

        for (PayItemInfo payItemInfo : this.items) {
            if (payItemInfo.getIssueCount() == 1) items.add(0, payItemInfo);
            else items.add(payItemInfo);
        }

        String serviceType = smartServiceName(requestCode);

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest s_request = ObServicePaymentContext.getInstance().requestPaymentOneTimeClickShoppingCart(serviceType, UserManager.getInstance().getSession().getAccount().getUserId(), price, BUQO_RESULT_URL, items);

        spiceManager.execute(s_request, new RequestListener() {
            @Override public void onRequestSuccess(Object result) {
                SmartPaymentTransactionCore data = (SmartPaymentTransactionCore) result;
                handleSmartResult(data);
            }

            @Override public void onRequestFailure(SpiceException spiceException) {
                dismissProgress();
                Toast.makeText(activity, "OneTimeClick Connection fail.", Toast.LENGTH_LONG).show();
            }

            public void handleSmartResult(SmartPaymentTransactionCore data) {
                dismissProgress();
                if (data.getResult().isSuccess()) {
                    String uri = data.getResult().getUri();
                    Intent intent = new Intent(activity, BuyWebMainView.class);

                    intent.putExtra("key_callback_url", BUQO_RESULT_URL);
                    intent.putExtra("url", uri);
                    intent.putExtra("type", TYPE_208);
                    // No listener call follows this launch, unlike the regular SMART path.
                    activity.startActivityForResult(intent, type);
                } else {
                    String message = data.getResult().getMessage();
                    DialogHelper.showAlertDialog(activity, false, "", message, activity.getResources().getString(R.string.dialog_ok), "", false, true, null, null);
                }
            }
        });
    }

    /**
     * A cached SMART access token skips the dialog and goes straight to a claim; without one the
     * dialog collects the choice and reports it through pageListener.
     */
    private void showSmartDialog(int type) {
        if (FragmentTabs.cachedSmartAccessToken == null) {
            SMARTAirtimeDialog dialog = new SMARTAirtimeDialog(activity, pageListener, type);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            // The second argument is the user id, which requestSmartClaim receives in its baseUrl
            // parameter.
            requestSmartClaim(FragmentTabs.cachedSmartAccessToken, UserManager.getInstance().getSession().getAccount().getUserId());
        }
    }

    /**
     * Sends the cached token, FragmentTabs.launchUrl, the total and the reordered cart. A
     * successful claim only closes the dialog: no screen is opened and the listener is not called.
     */
    private void requestSmartClaim(String smartAccessToken, final String baseUrl) {
        showProgress(STEP_4);
        List<PayItemInfo> items = new ArrayList<>(this.items.size());

        for (PayItemInfo payItemInfo : this.items) {
            if (payItemInfo.getIssueCount() == 1) items.add(0, payItemInfo);
            else items.add(payItemInfo);
        }

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServicePaymentContext.getInstance().requestSmartClaimWithAccessToken(baseUrl, smartAccessToken, FragmentTabs.launchUrl, price, items);
        spiceManager.execute(request, new RequestListener() {
            @Override public void onRequestSuccess(Object result) {
                SmartClaimCore data = (SmartClaimCore) result;
                handleSmartClaimResult(data);
            }

            @Override public void onRequestFailure(SpiceException spiceException) {
                dismissProgress();
                Toast.makeText(activity, "RequestClaimWithAccessToken Fail.", Toast.LENGTH_LONG).show();
            }

            public void handleSmartClaimResult(SmartClaimCore data) {
                dismissProgress();
                // Only a failed claim gives feedback, through the server's message.
                if (!data.getResult().isSuccess()) {
                    Toast.makeText(activity, data.getResult().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * The loop checks for null items before ordering them; one null entry toasts, closes the
     * dialog and returns, so no request is sent for a partly built list.
     */
    private void payWithNganLoung(String dragonType, final String subCode) {
        showProgress(STEP_4);
        List<PayItemInfo> items = new ArrayList<>();

        for (PayItemInfo payItemInfo : this.items) {
            if (payItemInfo == null) {
                Toast.makeText(activity, "No price list", Toast.LENGTH_LONG).show();
                dismissProgress();
                return;
            }
            if (payItemInfo.getIssueCount() == 1) items.add(0, payItemInfo);
            else items.add(payItemInfo);
        }
        String baseUrl = "https://pymt-nganloung.obapi.io/vn/payment/nganloung/request";

        // Shares requestPaymentShoppingCart with the Dragonpay flow but passes
        // FIRSTNEWS_RESULT_URL and the flow code as dragonType.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServicePaymentContext.getInstance().requestPaymentShoppingCart(baseUrl, UserManager.getInstance().getSession().getAccount().getUserId(), subCode, price, FIRSTNEWS_RESULT_URL, items, dragonType);
        spiceManager.execute(request, new RequestListener() {
            @Override public void onRequestSuccess(Object result) {
                PaymentResultCore data = (PaymentResultCore) result;
                handleNganLoungResult(data);
            }

            @Override public void onRequestFailure(SpiceException spiceException) {
                dismissProgress();
            }

            public void handleNganLoungResult(PaymentResultCore data) {
                dismissProgress();
                if (data.getResult().isSuccess()) {
                    String url = data.getResult().getUrl();
                    Intent intent = new Intent(activity, BuyWebMainView.class);

                    intent.putExtra("key_callback_url", FIRSTNEWS_RESULT_URL);
                    intent.putExtra("url", url);
                    // TYPE_301 is the request code, and no type extra is set for this flow.
                    activity.startActivityForResult(intent, TYPE_301);

                    if (listener != null) listener.onSimpleEvent();
                } else {
                    Toast.makeText(activity, data.getResult().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Public, unlike the other payWith… methods, so it can run without start; it then uses
     * whatever items, price and listener the object already holds.
     */
    public void payWithIpay() {
        showProgress(STEP_4);
        List<PayItemInfo> items = new ArrayList<>();

        for (PayItemInfo payItemInfo : this.items) {
            if (payItemInfo.getIssueCount() == 1) items.add(0, payItemInfo);
            else items.add(payItemInfo);
        }

        AuthToken authToken = UserManager.getInstance().getSession().getAccount().getToken();
        String accountId = String.valueOf(authToken.getMelnevexNumericId());
        String accessToken = authToken.getAccessToken();
        String baseUrl = StorageManager.folderName;

        // ON_PURCHASE_FINISH_URL is the return address here instead of a result URL, since payment
        // happens outside BuyWebMainView.
        SpiceRequest request = ObServicePaymentContext.getInstance().requestPaymentWithIpay(baseUrl, accountId, accessToken, ON_PURCHASE_FINISH_URL, String.valueOf(price), items);
        spiceManager.execute(request, new RequestListener() {
            @Override public void onRequestSuccess(Object result) {
                iPayPaymentCore data = (iPayPaymentCore) result;
                handleIpayResult(data);
            }

            @Override public void onRequestFailure(SpiceException spiceException) {
                dismissProgress();
                if (spiceException != null && !TextUtils.isEmpty(spiceException.getMessage())) {
                    DialogUtils.showToast(activity, spiceException.getMessage(), Toast.LENGTH_LONG);
                }
            }

            public void handleIpayResult(iPayPaymentCore data) {
                dismissProgress();
                // Both the outer response and its data must report success; any failure returns
                // silently after closing the dialog.
                if (data == null || !data.isSuccess() || data.getData() == null || !data.getData().isSuccess()) {
                    return;
                }
                // Opens the payment URL with ACTION_VIEW in whatever app handles it, so this flow
                // returns no activity result.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getData().getRequestPaymentUrl()));

                activity.startActivity(intent);

                if (listener != null) listener.onSimpleEvent();

            }
        });
    }

    /**
     * Each call creates and shows a new dialog and stores it in progressDialog; the step picks
     * only the message text.
     */
    private void showProgress(int step) {
        Resources res = activity.getResources();
        if (step == STEP_7)
            progressDialog = ProgressDialog.show(activity, res.getString(R.string.progress_title), "Sending Sms...");
        else if (step == STEP_9)
            progressDialog = ProgressDialog.show(activity, res.getString(R.string.progress_title), CHECKING_TRANSACTION_MESSAGE);
        else if (step == STEP_12)
            progressDialog = ProgressDialog.show(activity, res.getString(R.string.progress_title), PURCHASING_MESSAGE);
        else
            progressDialog = ProgressDialog.show(activity, res.getString(R.string.progress_title), activity.getString(R.string.progress_message));
    }

    /**
     * Nulling the field after dismiss makes repeated calls harmless, which matters because several
     * callbacks each call this.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Maps the SMART request codes to the service names sent in the payment requests; TYPE_204
     * gives "sun" and TYPE_205 gives "talkntext".
     */
    private String smartServiceName(int type) {
        String serviceName = "";

        if (type == TYPE_203) {
            serviceName = "smart";
        } else if (type == TYPE_205) {
            serviceName = "talkntext";
        } else if (type == TYPE_204) {
            serviceName = "sun";
        }
        return serviceName;
    }
}
