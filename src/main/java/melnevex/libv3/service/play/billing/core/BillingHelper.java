package melnevex.libv3.service.play.billing.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play billing service (API 3) for the app: binds to it, checks that in-app billing is
 * supported, and reads what the user owns and what the products cost.
 * <p>
 * An owned purchase counts only when its purchase data carries a valid signature (SHA1withRSA) made
 * with the key whose X.509, base64 form the app embeds; one that fails the check, or comes without
 * a signature, is left out. Where there is no billing service, setup answers
 * {@link #RESULT_BILLING_UNAVAILABLE} and nothing is owned.
 */
public class BillingHelper {

    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ERROR = 6;

    private static final String TAG = "Billing.Helper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventory(BillingResult result, BillingStore inventory);
    }

    private final Context context;
    private final String publicKey;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IInAppBillingService service;
    private ServiceConnection connection;
    private boolean disposed;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.publicKey = base64PublicKey;
    }

    /**
     * Binds to the billing service and tells the listener, on the main thread, whether in-app
     * billing can be used.
     */
    public void startSetup(final SetupFinishedListener listener) {
        if (service != null) {
            listener.onSetupFinished(new BillingResult(RESULT_OK, "Setup already done"));
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (Exception e) {
                    response = RESULT_ERROR;
                }
                listener.onSetupFinished(new BillingResult(response,
                        response == RESULT_OK ? "Setup successful" : "In-app billing not supported"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        boolean bound = false;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.d(TAG, "Cannot bind to the billing service", e);
        }
        if (!bound) {
            connection = null;
            listener.onSetupFinished(new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    /**
     * Reads, on a worker thread, the user's verified purchases and, when asked, the details of the
     * given products; the listener gets them on the main thread.
     */
    public void queryInventory(final boolean querySkuDetails, final List<String> skus,
                               final QueryInventoryListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BillingStore store = new BillingStore();
                BillingResult result;
                if (service == null || disposed) {
                    result = new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable");
                } else {
                    try {
                        int response = readPurchases(store);
                        if (response == RESULT_OK && querySkuDetails && skus != null && !skus.isEmpty()) {
                            response = readItems(store, skus);
                        }
                        result = new BillingResult(response, response == RESULT_OK ? "Inventory read" : "Cannot read inventory");
                    } catch (Exception e) {
                        result = new BillingResult(RESULT_ERROR, "Cannot read inventory: " + e.getMessage());
                    }
                }
                final BillingResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed) {
                            listener.onQueryInventory(finalResult, store);
                        }
                    }
                });
            }
        }).start();
    }

    public void dispose() {
        disposed = true;
        if (connection != null) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "Billing service was not bound", e);
            }
        }
        connection = null;
        service = null;
    }

    private int readPurchases(BillingStore store) throws Exception {
        String continuationToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != RESULT_OK) {
                return response;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; data != null && i < data.size(); i++) {
                String signature = signatures != null && i < signatures.size() ? signatures.get(i) : null;
                if (verifyPurchase(publicKey, data.get(i), signature)) {
                    store.addPurchase(new BillingPurchase(ITEM_TYPE_INAPP, data.get(i)));
                } else {
                    Log.w(TAG, "Purchase with a bad signature left out: " + data.get(i));
                }
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return RESULT_OK;
    }

    private int readItems(BillingStore store, List<String> skus) throws Exception {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
        if (!details.containsKey("DETAILS_LIST")) {
            return details.getInt("RESPONSE_CODE", RESULT_ERROR);
        }
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            store.addItem(new BillingItem(json));
        }
        return RESULT_OK;
    }

    /**
     * True when {@code signature} is a valid SHA1withRSA signature of {@code signedData} by the
     * key; false for any missing part, a key that does not parse, or a signature that does not
     * match.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Purchase signature check failed", e);
            return false;
        }
    }
}
