/*
 * Runs one purchase for a single SKU named in the launching intent, then redeems it with the
 * backend and closes. onCreate reads the extras and starts the billing client. When setup reports
 * back, an owned purchase of the same SKU is redeemed first; otherwise the purchase flow starts
 * and its result comes back through onActivityResult. A successful result is logged, tracked for
 * analytics and handed to redeemPurchase, which picks a redeem request by price item type and runs
 * it on the spice manager. Each redeem outcome, and each cancelled purchase, clears the current
 * screen's refresh indicator and finishes the activity.
 */
package melnevex.libv3.service.play.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.AppUtils;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.account2.RedeemResponse;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.v4.item.info.ContentInfo;
import melnevex.libv3.ui.v4.item.purchase.PurchaseItem;

import com.appconfig.AppConfig;

import org.json.JSONObject;

public class BuyActivity extends Activity {
    /**
     * Passed to launchPurchaseFlow and matched in onActivityResult; results that carry other
     * request codes are ignored.
     */
    public static final int REQUEST_CODE_BUY = 1001;

    public static final String EXTRA_BUY_SKU = "buy_sku";
    public static final String EXTRA_BUY_WIDGET_ID = "buy_widget_id";
    /**
     * Content type as an int; it is compared with ContentType values to pick the redeem key prefix
     * and is also given to BillingClient.
     */
    public static final String EXTRA_BUY_TYPE = "buy_type";
    public static final String EXTRA_PRICE_INFO = "key_extra_priceinfo";
    public static final String EXTRA_PRICE_ITEM_INFO = "key_extra_priceiteminfo";

    private String sku;
    private String widgetId;

    private PurchaseItem priceItemInfo;

    private int buyType;

    private BillingClient billingService;
    /**
     * Optional for logging: every purchase log step checks it for null first.
     */
    private ContentInfo priceInfo;

    /**
     * Runs the redeem requests; it is started in onStart and asked to stop in onStop.
     */
    private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);

    @Override
    protected void onStart() {
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing client created in onCreate.
        billingService.dispose();
    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK goes on to redeem. Any other result is logged to the server as response
        // 500 without success, the refresh is cleared and the activity closes.
        if (requestCode == REQUEST_CODE_BUY) {
            if (resultCode == RESULT_OK) {
                handlePurchaseResult(requestCode, resultCode, data);
            } else {
                if (priceInfo != null) {
                    UserPurchaseLogInfo.with(priceInfo, sku, UserPurchaseLogInfo.ActionCode.RESPONSE_FROM_PLAYSTORE).logResponseToServer(500,false);
                }

                Log.d("Audio.Billing", "result code : " + resultCode);

                ScreenHolder.getInstance().getScreen().setRefreshing(false, true);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dv);

        Intent intent = getIntent();
        String skus[] = {"android.test.canceled",
                "android.test.purchased",
                "android.test.item_unavailable",
                "android.test.refunded"};
        int i = (int) (Math.random() * skus.length);
        // getExtras() must be non-null; the SKU extra names the product to buy, redeem and
        // consume.
        sku = getIntent().getExtras().getString(EXTRA_BUY_SKU);

        widgetId = intent.getExtras().getString(EXTRA_BUY_WIDGET_ID);
        buyType = intent.getExtras().getInt(EXTRA_BUY_TYPE);

        // Both are Serializable extras. A missing price info only turns off logging, but
        // priceItemInfo is needed later for tracking and for choosing the redeem request.
        priceInfo = (ContentInfo) intent.getSerializableExtra(EXTRA_PRICE_INFO);
        priceItemInfo = (PurchaseItem) intent.getSerializableExtra(EXTRA_PRICE_ITEM_INFO);


        Log.d("Audio.Billing", "sku : " + sku + ", " + "widget_id : " + widgetId);

        billingService = new BillingClient(this, buyType);
        billingService.setListener(new BillingClient.BillingCallback() {

            @Override
            public void onResult(int result) {
                Log.d("Audio.Billing", "on setup");

                // If the account already owns a purchase of this SKU, it is redeemed instead of
                // being bought again; a new purchase flow starts only when none is found.
                boolean foundProduct = consumePendingPurchase();
                if (!foundProduct)
                    billingService.launchPurchaseFlow(sku, REQUEST_CODE_BUY, BuyActivity.this);

            }

            @Override
            public void onError() {

            }

            @Override
            public void onCode(int billingResponseCode) {
                ScreenHolder.getInstance().getScreen().setRefreshing(false,true);
                finish();
            }

            @Override
            public void onComplete() {
                // Also starts the purchase flow, but does not check for an owned purchase first.
                billingService.launchPurchaseFlow(sku, REQUEST_CODE_BUY, BuyActivity.this);
            }
        });

        billingService.startSetup();

    }

    /**
     * Looks in the billing client's purchases bundle for an owned purchase of sku and, if one is
     * found, redeems it and returns true. The bundle holds three parallel lists (SKUs, purchase
     * data, signatures) matched by index, and the first matching SKU wins. A null bundle makes the
     * reads throw inside the try, so the lists stay null and the method returns false.
     */
    private boolean consumePendingPurchase() {
        ArrayList<String> pendingConsume = null;
        ArrayList<String> pendingConsumeData = null;
        ArrayList<String> pendingConsumeDataSignature = null;
        String purchaseData = null;
        String signatrure = null;
        Bundle ownedItems = billingService.getPurchases();
        try {
            pendingConsume = ownedItems
                    .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            pendingConsumeData = ownedItems
                    .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            pendingConsumeDataSignature = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        } catch (Exception e) {
        }
        if (ownedItems != null) {
            if (pendingConsume != null && pendingConsumeData != null
                    && pendingConsumeDataSignature != null) {
                for (int i = 0; i < ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size(); i++) {
                    String token = pendingConsume.get(i);
                    if (token.equals(sku)) {
                        purchaseData = pendingConsumeData.get(i);
                        // A null signature is replaced by "-" before redeeming.
                        signatrure = pendingConsumeDataSignature.get(i) != null ? pendingConsumeDataSignature.get(i)
                                : "-";
                        break;
                    }
                }
            }
        }
        if (purchaseData != null) {
            redeemPurchase(purchaseData,signatrure);

            // Redeeming is asynchronous, so the activity stays open until the redeem callback
            // finishes it.
            Toast.makeText(this, "Wait for reload Item.", Toast.LENGTH_SHORT).show();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Saves the log entry in shared preferences under the current user's name and a fixed key, so
     * a logged-in session with an account is needed.
     */
    private void savePurchaseLog(UserPurchaseLogInfo purchaseLogInfo) {
        Context context = this;

        String key = "purchaseGooglePlaySuccess";
        SharedPreferenceUtils.saveLogPurchaseSucccess(context, UserManager.getInstance().getSession().getAccount().getUsername(), key, purchaseLogInfo);
    }

    /**
     * Reads productId and orderId from the purchase JSON, then logs success, saves the log
     * locally, reports the sale to analytics and redeems. Any exception in these steps, including
     * a missing JSON field, skips redeeming and records the attempt as response 200 without
     * success.
     */
    private void handlePurchaseResult(int requestCode, int resultCode, Intent data) {
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature =  data.getStringExtra("INAPP_DATA_SIGNATURE");

        Log.d("Audio.Response", "RequestCode : " + requestCode + ", PerchaseData : " + purchaseData + ", DataSignature : " + dataSignature);

        try {
            JSONObject jo = new JSONObject(purchaseData);
            String productId = jo.getString("productId");
            String orderId = jo.getString("orderId");

            Log.d("Audio.Billing.Buy", "You have bought the " + productId + ". Excellent!");

            if (priceInfo != null) {
                UserPurchaseLogInfo purchaseLogInfo = UserPurchaseLogInfo.with(priceInfo, sku, UserPurchaseLogInfo.ActionCode.RESPONSE_FROM_PLAYSTORE).setReceipt(dataSignature);
                purchaseLogInfo.logResponseToServer(200,true);

                savePurchaseLog(purchaseLogInfo);
            }

            String contentTypeName = AppUtils.getContentTypeName(priceInfo.getContentType());

            AnalyticsApplication app = (AnalyticsApplication) MelnevexConfig.getInstance().getContext();
            // Reports quantity 1, passes the item's price twice, and tags it as an in-app sale in
            // the item's currency.
            app.trackPurchase(orderId,
                    priceItemInfo.getTitle(),
                    productId,
                    contentTypeName,
                    priceItemInfo.getPrice(),
                    priceItemInfo.getPrice(),
                    1,
                    "in-app",
                    priceItemInfo.getCurrencyString());

            redeemPurchase(purchaseData, dataSignature);

        } catch (Exception e) {
            if (priceInfo != null) {
                UserPurchaseLogInfo purchaseLogInfo = UserPurchaseLogInfo.with(priceInfo, sku, UserPurchaseLogInfo.ActionCode.RESPONSE_FROM_PLAYSTORE).setReceipt(dataSignature);
                purchaseLogInfo.logResponseToServer(200,false);

                savePurchaseLog(purchaseLogInfo);
            }

            Log.d("Audio.Billing.Buy", "You haven't bought it. Sorry, for some reasons!");
            e.printStackTrace();
        }
    }

    /**
     * Sends the purchase data and signature to the backend to grant the content. keyType and
     * keyValue depend on buyType: a book gives "ob" and "book.", audio gives "au" and "audio-",
     * and any other type leaves both empty. INAPP items use submitPurchaseWithVendor with only the
     * key type. INAPP_ONEPRICE items use the one-price request, which also takes the key value
     * and, when priceInfo is present, its content ID.
     */
    private void redeemPurchase(String purchaseData, String dataSignature) {
        if (priceInfo != null) {
            UserPurchaseLogInfo purchaseLogInfo = UserPurchaseLogInfo.with(priceInfo, sku, UserPurchaseLogInfo.ActionCode.BEFORE_USER_REDEEM).setReceipt(dataSignature);
            purchaseLogInfo.logToServer();
        }

        String keyType = "";
        String keyValue = "";
        if (buyType == ContentType.BOOK.getIntValue()) {
            keyType = "ob";
            keyValue = "book.";
        } else if (buyType == ContentType.AUDIO.getIntValue()) {
            keyType = "au";
            keyValue = "audio-";
        }

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = null;

        if (priceItemInfo.getPriceItemType() == PurchaseItem.PriceItemType.INAPP) {

            request = UserManager.getInstance().getRestClient().getAuthService().submitPurchaseWithVendor(purchaseData, dataSignature, keyType);

        } else if (priceItemInfo.getPriceItemType() == PurchaseItem.PriceItemType.INAPP_ONEPRICE) {
            request = UserManager.getInstance().getRestClient().getAuthService().createOnePriceRedeemRequest(purchaseData, dataSignature, keyType, keyValue, priceInfo != null ? priceInfo.getContentId() : null);
        }

        Log.d("Audio.Billing.Buy", "Sending data to  server!");

        spiceManager.execute(request, new RequestCallback() {
            @Override
            public void onRequestSuccess(Object result) {
                handleRedeemResult((RedeemResponse) result);
            }


            // Logs the service error code as a failed redeem, shows the message, clears the
            // refresh and closes the activity. The purchase is not consumed here, so the
            // owned-purchase check at setup can find it next time.
            @Override
            public void onRequestFail(ServiceError serviceError) {

                // [START UserPurchaseLog] User purchase log - [Result] Buy fail.

                if (priceInfo != null) {
                    UserPurchaseLogInfo purchaseLogInfo = UserPurchaseLogInfo.with(priceInfo, sku, UserPurchaseLogInfo.ActionCode.RESPONSE_REDEEM).setReceipt(dataSignature);
                    purchaseLogInfo.logResponseToServer(serviceError.getCode(),false);
                }
                // [END UserPurchaseLog]

                Toast.makeText(BuyActivity.this, "RequestFailure" + serviceError.getMessage(), Toast.LENGTH_SHORT).show();
                Log.d("Audio.Billing.Buy", "onRequestFailure, we will retry it shortly.");

                ScreenHolder.getInstance().getScreen().setRefreshing(false,true);

                finish();
            }

            // On success the redeem is logged and the purchase is consumed through the billing
            // client; a return of 0 counts as success but only changes the toast. A response that
            // reports failure is logged as 200 without a receipt and is not consumed. Both paths
            // clear the refresh and finish.
            void handleRedeemResult(RedeemResponse redeemResponse) {
                // [START UserPurchaseLog] User purchase log - [Result] redeem result.

                boolean status = redeemResponse.isSuccess();

                if (status) {
                    if (priceInfo != null) {
                        UserPurchaseLogInfo purchaseLogInfo = UserPurchaseLogInfo.with(priceInfo, sku, UserPurchaseLogInfo.ActionCode.RESPONSE_REDEEM).setReceipt(dataSignature);
                        purchaseLogInfo.logResponseToServer(200,true);
                    }

                    Toast.makeText(BuyActivity.this, "Success.", Toast.LENGTH_SHORT).show();
                    Log.d("Audio.Billing.Buy", "Buy Success");

                    int response = billingService.consumePurchase(sku);
                    if (response == 0) {
                        DialogUtils.showToast(BuyActivity.this, "Set Consumable success.", Toast.LENGTH_SHORT);
                    } else {
                        DialogUtils.showToast(BuyActivity.this, "Set Consumable fail.", Toast.LENGTH_SHORT);
                    }
                    // Set whenever the server reports success, even when consuming failed.
                    AppConfig.purchaseCompleted = true;
                } else {
                    if (priceInfo != null) {
                        UserPurchaseLogInfo purchaseLogInfo = UserPurchaseLogInfo.with(priceInfo, sku, UserPurchaseLogInfo.ActionCode.RESPONSE_REDEEM);
                        purchaseLogInfo.logResponseToServer(200,false);
                    }

                    Toast.makeText(BuyActivity.this, "RequestSuccess / Buy Failed", Toast.LENGTH_SHORT).show();
                    Log.d("Audio.Billing.Buy", "onRequestSuccess Failed, we will retry it shortly.");
                }

                ScreenHolder.getInstance().getScreen().setRefreshing(false, true);

                // [END UserPurchaseLog]

                finish();
            }
        });
    }

}
