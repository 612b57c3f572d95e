/*
 * Wraps the in-app billing service that the store app exposes over a bound service, for product
 * lookup, purchase, listing owned items and consumption. bindService starts the connection;
 * onServiceConnected then runs BillingHelper setup, and only a successful setup sets
 * setupSuccessful, which the purchase path checks. Purchase launch, price fetch and SKU lookup
 * each run the blocking service call on a new thread and report through BillingCallback or
 * BillingBundleCallback. getPurchases and consumePurchase instead block the calling thread.
 * dispose releases the helper and unbinds.
 */
package melnevex.libv3.service.play.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.service.play.billing.core.BillingHelper;
import melnevex.libv3.service.play.billing.core.BillingResult;
import melnevex.libv3.service.play.billing.core.BillingStore;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    /**
     * Dummy case
     */
    public static final String TEST_PRODUCT_ID = "test.audio.book";
    public static final String TEST_PRODUCT_ID_ALT = "testaudiobook";
    /**
     * The android.test.* IDs are the billing service's reserved static test products, which answer
     * with a fixed outcome without a real purchase.
     */
    public static final String TEST_PURCHASED = "android.test.purchased";
    public static final String TEST_CANCELED = "android.test.canceled";
    public static final String TEST_REFUNDED = "android.test.refunded";
    public static final String TEST_ITEM_UNAVAILABLE = "android.test.item_unavailable";
    /**
     * Values the service returns under the RESPONSE_CODE key; getPurchases accepts only 0.
     */
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int RESPONSE_ITEM_UNAVAILABLE = 3;
    public static final int RESPONSE_DEVELOPER_ERROR = 4;
    public static final int RESPONSE_ERROR = 5;
    public static final int RESPONSE_ITEM_ALREADY_OWNED = 6;
    public static final int RESPONSE_ITEM_NOT_OWNED = 7;
    public static final int RESPONSE_CODE_8 = 8;

    private Handler handler;
    private IInAppBillingService service;
    private Context context;
    private String packageName = "";
    private int apiVersion;
    /**
     * Starts as a no-op so the calls in setup and in startBuyIntent need no null check;
     * setListener replaces it.
     */
    private BillingCallback listener = new BillingCallback() {
        @Override
        public void onError() {

        }

        @Override
        public void onResult(int responseCode) {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onCode(int responseCode) {

        }

    };
    private BillingHelper helper;
    /**
     * Field initializers run before the constructor body, so this key is already set when the
     * constructor hands it to BillingHelper.
     */
    private String licensePublicKey = "MIIBIjANBgkqhkiG9w0TYYNKTFTYTC1QZLPKYlFUTVEPxV2scjZ4aIf72QGATRsp1+zC3mRpkuu2tryOuNMrZCuvfXFLrkuNgTZVA4yb8A4eZexda0twTGaGz4+QnxZn65YmCcNRhb5FKyjKW3e8zYhB7Z/ojxnRiJ7wHPUCUbX4/Li9eDKsS+w2+6V3UUsDSqXY53ELjHiiW2Uq6cNbuRJdwAlU0DHeDLeLjQ6gdxlxZzJC8H80NDE3cVyaj+e/9R16DWJbwMcyODUnsfkB4aPeRZKliQgxptCLjXBaY9/7/A2Op5KZWKA8O/SjynEIVOtTMxqwxuElfoF3iTrCBYQ8xmJ6M6qRcYAkuxwFQDN/HAq5EmJolzZ2J7cHLp0T6LVDKPDH";

    /**
     * Sent as the developer payload with every buy intent request.
     */
    private String developerPayload = "ThisIsApayloaad";
    /**
     * Becomes true only in a successful onSetupFinished; launchPurchaseFlow and the buy thread
     * both check it.
     */
    private boolean setupSuccessful = false;
    /**
     * Set by bindService and cleared by dispose, which uses it to avoid unbinding twice.
     */
    private boolean bindingActive = false;
    /**
     * Product IDs that fetchPrices sends as ITEM_ID_LIST.
     */
    private ArrayList<String> skuList = new ArrayList<String>();

    public interface BillingCallback {
        public void onResult(int responseCode);

        public void onCode(int responseCode);

        public void onComplete();

        public void onError();

    }

    /**
     * bindService overwrites this with its argument, and startSetup passes null, hence the null
     * check before it is called.
     */
    private BillingCallback setupCallback = new BillingCallback() {
        @Override
        public void onError() {

        }

        @Override
        public void onResult(int responseCode) {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onCode(int responseCode) {

        }

    };
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder ibinder) {
            // Wraps the raw binder in the AIDL proxy that every later service call goes through.
            service = IInAppBillingService.Stub.asInterface(ibinder);
            // Setup runs only once the service is connected, so setupSuccessful cannot turn true
            // before service is set.
            helper.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    // On failure the listener still gets the code, but setupSuccessful stays false
                    // and setupCallback is not called.
                    if (!result.isSuccess()) {
                        Log.d("Audio.Billing.Init", "Problem setting up In-app Billing: " + result);
                        listener.onResult(result.getResponseCode());
                        return;
                    }
                    Log.d("Audio.Billing.Init", "OK setting up In-app Billing: " + result);
                    setupSuccessful = true;
                    listener.onResult(result.getResponseCode());
                    if (setupCallback != null) {
                        setupCallback.onResult(result.getResponseCode());
                    }
                }
            });
        }
    };

    /**
     * Used by queryInventory(List); logs the prices of the two test product IDs and does nothing
     * on a failed query.
     */
    private BillingHelper.QueryInventoryListener defaultQueryListener = new BillingHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventory(BillingResult result,
                                     BillingStore inventory) {
            if (result.isFailure()) {
                return;
            }
            String price = inventory.getItem(BillingClient.TEST_PRODUCT_ID).getPrice();
            String price2 = inventory.getItem(BillingClient.TEST_PRODUCT_ID_ALT).getPrice();


            Log.d("Audio.Billing.Sameple", "Sameple price : " + price);
            Log.d("Audio.Billing.Sameple", "Sameple price 2 : " + price2);
        }
    };

    /**
     * packageName is read once here and passed to every service call.
     */
    public BillingClient(Context _context, int _apiVersion) {
        context = _context;
        apiVersion = _apiVersion;
        helper = new BillingHelper(context, licensePublicKey);
        packageName = _context.getPackageName();
    }

    public void startSetup() {
        bindService(null);
    }

    /**
     * Binding is asynchronous: this returns at once, and setup continues in
     * serviceConnection.onServiceConnected.
     */
    public void bindService(BillingCallback setupCallback) {
        Intent serviceIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which Android 5.0 and later require for
        // bindService.
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        bindingActive = true;
        this.setupCallback = setupCallback;
    }

    public boolean isSetupSuccessful() {
        return setupSuccessful;
    }

    public boolean isBound() {
        return bindingActive;
    }

    /**
     * Runs on the calling thread. Returns the bundle only when RESPONSE_CODE is 0; a non-zero
     * code, or any exception (including the NullPointerException when no service is connected
     * yet), yields null.
     */
    public Bundle getPurchases() {
        try {
            Bundle ownedItems = service.getPurchases(3, packageName,
                    "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                return ownedItems;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same as the four-argument form with no per-call callback.
     */
    public void launchPurchaseFlow(final String sku, final int requestCode, final Activity activity) {
        launchPurchaseFlow(sku, requestCode, activity, null);
    }

    /**
     * Before setup succeeds this only shows a toast, and neither callback fires.
     */
    public void launchPurchaseFlow(final String sku, final int requestCode, final Activity activity, final BillingCallback callback) {
        if (!setupSuccessful) {
            DialogUtils.showToast(activity, "!mSetup inApp", 1);
        } else
            startBuyIntent(sku, requestCode, activity, callback);
    }

    /**
     * The getBuyIntent call runs on a new thread. Only failures reach callbacks: the purchase
     * outcome arrives through the activity's onActivityResult with requestCode.
     */
    private void startBuyIntent(final String sku, final int requestCode, final Activity activity, final BillingCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!setupSuccessful) {
                    throw new IllegalStateException();
                }
                try {
                    Log.d("Audio.Billing", "trying to buy!");
                    Bundle buyIntentBundle = service.getBuyIntent(3, packageName,
                            sku, "inapp", developerPayload);
                    PendingIntent pendingIntent = buyIntentBundle
                            .getParcelable("BUY_INTENT");
                    // When the bundle has no BUY_INTENT, nothing is launched and no error is
                    // reported.
                    if (pendingIntent != null) {
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                    }

                    Log.d("Audio.Billing.Try", "BUY GAME");
                } catch (Exception e) {
                    Log.d("Audio.Buy", "ERROR");
                    e.printStackTrace();
                    // Both the shared listener and the per-call callback hear about the failure.
                    listener.onError();
                    if (callback != null)
                        callback.onError();
                }
            }
        });
        thread.start();
    }

    /**
     * Sets helper to null, so queryInventory must not be called after dispose.
     */
    public void dispose() {

        if (helper != null) {
            helper.dispose();
        }
        helper = null;
        // Unbinds only while a service is connected and the binding flag is still set, then clears
        // the flag so a second dispose does nothing.
        if (service != null && bindingActive == true) {
            context.unbindService(serviceConnection);
            bindingActive = false;
        }
    }

    /**
     * Shared by querySkuDetails and fetchPrices: each call replaces it before starting its thread,
     * and the thread reads the field when it runs.
     */
    private Bundle requestBundle;

    public interface BillingBundleCallback {
        void onBundleReceived(Bundle bundle);
    }

    /**
     * Asks about a single SKU. The callback runs on the worker thread with the raw details bundle,
     * or with null when the service call throws RemoteException.
     */
    public void querySkuDetails(String sku, final BillingBundleCallback callback) {
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(sku);
        requestBundle = new Bundle();
        requestBundle.putStringArrayList("ITEM_ID_LIST", skuList);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle skuDetails = service.getSkuDetails(3,
                            packageName, "inapp", requestBundle);
                    callback.onBundleReceived(skuDetails);
                } catch (RemoteException e) {
                    callback.onBundleReceived(null);
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Requests details for skuList and logs the title, ID and price of the first DETAILS_LIST
     * entry that parses as JSON.
     */
    public void fetchPrices() {

        requestBundle = new Bundle();
        requestBundle.putStringArrayList("ITEM_ID_LIST", skuList);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Log.d("Audio.Billing.Price", "Trying to get price!");
                    Bundle skuDetails = service.getSkuDetails(3,
                            packageName, "inapp", requestBundle);
                    Log.d("Audio.Billing.Price", "Got bundle :D, bundle has " + skuDetails.size());
                    Log.d("Audio.Billing.Price", "______________________________________________");
                    ArrayList<String> detailslist = skuDetails
                            .getStringArrayList("DETAILS_LIST");
                    if (detailslist != null) {


                        for (String thisResponse : detailslist) {
                            String productId;
                            try {
                                JSONObject object = new JSONObject(thisResponse);
                                productId = object
                                        .getString("productId");
                                Log.d("Audio.Billing.Price", object
                                        .getString("title")
                                        + "(" + productId + ") :" + object.getString("price"));
                                // Stops after the first entry that parses; entries that fail to
                                // parse are skipped and the next one is tried.
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        return;

                    }
                } catch (RemoteException e) {

                    e.printStackTrace();
                }

            }
        });
        thread.start();

    }

    /**
     * Returns the service's consume response code, or -1 when purchases can't be read, the SKU is
     * not owned, or the call or JSON parse fails. Example: owned SKUs [a, b] and sku b match at i
     * = 1, so the token comes from the JSON at purchase-data index 1.
     */
    public int consumePurchase(String sku) {
        int responseCode = -1;
        Bundle ownedItems = getPurchases();
        if (ownedItems == null) {
            return responseCode;
        }
        ArrayList<String> ownedSkus = ownedItems
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> purchaseData = ownedItems
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST");

        // The item list and the purchase-data list are parallel, so the same index links a SKU to
        // its purchase JSON.
        for (int i = 0; i < ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size(); ++i) {
            if (ownedSkus != null) {
                String sku1 = ownedSkus.get(i);


                if (sku1.equals(sku)) {
                    String purchaseToken = null;
                    if (purchaseData != null)
                        purchaseToken = purchaseData.get(i);
                    String token;
                    try {
                        JSONObject o = new JSONObject(purchaseToken);
                        token = o.getString("purchaseToken");
                        responseCode = service.consumePurchase(3, packageName, token);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        return -1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return -1;
                    }
                    return responseCode;
                }
            }

        }
        return responseCode;
    }

    public BillingCallback getListener() {
        return listener;
    }

    public void setListener(BillingCallback listener) {
        this.listener = listener;
    }

    /**
     * Delegates to BillingHelper, reporting to defaultQueryListener.
     */
    public void queryInventory(List<String> skuList) {
        helper.queryInventory(true, skuList, defaultQueryListener);
    }

    public void queryInventory(List<String> skuList, BillingHelper.QueryInventoryListener queryInventory) {
        helper.queryInventory(true, skuList, queryInventory);
    }


}
