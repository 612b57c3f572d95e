/*
 * Restores in-app purchases after the user taps the restore button, but only when the session is
 * registered. The first restore shows a progress dialog while a BillingClient is set up. After
 * that, loadPurchases turns the billing bundle's three parallel lists into PurchaseItem rows,
 * shows them in two labelled sections and sends each non-book item to the server for verification.
 * Every verified item is marked consumed and consumed through billing. When the success count
 * reaches the number of items, the whole list is Base64-encoded as JSON and uploaded with the
 * account token. Billing is disposed in onStop, and the fragment's view is built once and reused.
 */
package melnevex.libv3.ui.base.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Observable;

import com.appconfig.AppConfig;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.account2.SubscriptionResponse;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.Utils;
import melnevex.libv3.R;
import melnevex.libv3.service.play.billing.BillingClient;

public class RestorePurchaseFragment extends AnalyticsFragment {

    /**
     * This manager, passed in by whoever creates the fragment, is used only for the upload in
     * sendRestoredItems. Verification requests run on the application-wide manager instead.
     */
    private com.octo.android.robospice.SpiceManager spiceManager;

    private View rootView;

    private LinearLayout statusLayout;
    private TextView statusText;
    private ListView listView;
    /**
     * The client is created by the first connectBilling. Its non-null value is what makes later
     * restores skip the progress dialog and setup and go straight to loadPurchases.
     */
    private BillingClient billing;

    private PurchaseAdapter adapter;
    /**
     * Holds the rows from the last load in the billing bundle's order. It is cleared and refilled
     * on each loadPurchases; verifyPurchase, consumeItem and the upload all index or read this
     * list.
     */
    private ArrayList<PurchaseItem> items = new ArrayList<>();
    private FrameLayout container;
    private ProgressDialog progressDialog;
    /**
     * Counts successful server verifications in the current restore. It is reset before each
     * reload on an existing client and compared with items.size() to decide when to upload.
     */
    private int restoredCount = 0;

    public RestorePurchaseFragment(com.octo.android.robospice.SpiceManager spiceManager) {
        this.spiceManager = spiceManager;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is built once here because connectBilling shows it before the first billing
        // setup, and this is the only place it is created.
        createProgressDialog();
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "restore-purchase";
    }

    @Override
    protected void restoreCore() {
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Same one-time build as the help screens: the layout is inflated and bound only while the
        // field is null, and the same FrameLayout is returned afterwards.
        if (this.container == null) {
            rootView = inflater.inflate(melnevex.libv3.R.layout.fragment_restore_purchase, container, false);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            this.container = new FrameLayout(getActivity());
            this.container.setLayoutParams(layoutParams);
            rootView.setClickable(true);
            bindViews(rootView);
            this.container.addView(rootView);
            return this.container;
        } else {
            return this.container;
        }

    }


    /**
     * Returns true only on the first call per activity preferences. It reads AlreadyRun with a
     * default of false and, if the value was false, writes true. It then returns the negation.
     * First call: stored false, so it writes true and returns true. Every later call finds true
     * and returns false.
     */
    private boolean isFirstRun() {
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        boolean isFirstRun = preferences.getBoolean("AlreadyRun", false);
        if (!isFirstRun) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("AlreadyRun", true);
            editor.apply();
        }
        return !isFirstRun;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start puts the screen back into the loading state, with the list hidden, until a
        // restore fills and shows it again.
        showLoading();
        sendGoogleAnalytics();
    }

    /**
     * Builds a new adapter on every call, so rows from an earlier load are not kept. Book-content
     * items go under the "Consumable Credit" header and all others under "Un-Consumable Purchase".
     * Headers are PurchaseItems with null data and signature. Example: items [book A, coin, book
     * B] give the header "(2 items)", then A and B, then the header "(1 items)", then the coin.
     */
    private void buildList() {
        adapter = new PurchaseAdapter(getActivity());
        ArrayList<PurchaseItem> consumeItems = new ArrayList<>();
        ArrayList<PurchaseItem> unConsumeItems = new ArrayList<>();
        int consumableCounter = 0;
        int unConsumableCounter = 0;
        for (PurchaseItem item : items) {
            if (item.isBookContent()) {
                consumeItems.add(item);
                consumableCounter++;
            } else {
                unConsumeItems.add(item);
                unConsumableCounter++;
            }
        }
        adapter.add(new PurchaseItem("Consumable Credit (" + consumableCounter + " items)", false, null, null));
        adapter.addAll(consumeItems);
        adapter.add(new PurchaseItem("Un-Consumable Purchase (" + unConsumableCounter + " items)", false, null, null));
        adapter.addAll(unConsumeItems);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
                consumeItem(pos);
                // Returning false reports the long click as not handled, so normal click handling
                // for the row is not suppressed.
                return false;
            }
        });
    }

    private void bindViews(View rootView) {
        statusLayout = (LinearLayout) rootView.findViewById(R.id.status_layout);
        statusText = (TextView) rootView.findViewById(R.id.status_text);
        listView = (ListView) rootView.findViewById(R.id.purchase_list);
        // Loading state is applied as soon as the views are bound, so the list is hidden until a
        // restore fills it.
        showLoading();
        final Button restoreButton = (Button) rootView.findViewById(R.id.restore_button);
        restoreButton.setOnClickListener(clickListener);
    }

    /**
     * An item already marked consumed returns without asking. Otherwise a confirm/cancel dialog
     * opens, and only the confirm path does any work; cancel does nothing.
     */
    private void consumeItem(int pos) {
        if (items.get(pos).isConsumed()) {
            return;
        }

        Resources resource = getActivity().getResources();
        DialogHelper.showAlertDialog(
                getActivity(),
                true,
                "",
                "Make this item to consumable purchases ?",
                resource.getString(melnevex.libv3.R.string.confirm),
                resource.getString(melnevex.libv3.R.string.cancel),
                true, true, new DialogHelper.PositiveClickListener() {
                    @Override
                    public void clickPositive() {
                        // Only result 0 counts as success. It removes the entry from items and
                        // refreshes the adapter; any other code leaves the list unchanged and
                        // shows a failure toast.
                        int billingResult = billing.consumePurchase(items.get(pos).productId);
                        if (billingResult == 0) {
                            Toast.makeText(getActivity(), "Consumable success.", Toast.LENGTH_SHORT).show();
                            items.remove(pos);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getActivity(), "Consumable not success.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new DialogHelper.NegativeClickListener() {
            @Override
            public void clickNegative() {
            }
        });
    }

    /*
             -------------------------
             ---- Billing Service ---
             -------------------------
              */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading. Please wait...");
        progressDialog.setIndeterminate(true);
    }

    private void connectBilling() {
        // With a client already set up, a restore restarts the count and reloads directly, without
        // the progress dialog.
        if (billing != null) {
            restoredCount = 0;
            loadPurchases();
            return;
        }

        // The progress dialog stays up until setup reports its result through onResult. onError
        // does not close it.
        progressDialog.show();

        billing = new BillingClient(getActivity(), 0);
        billing.setListener(new BillingClient.BillingCallback() {
            @Override
            public void onCode(int code) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onResult(int result) {
                // The result value is not inspected: whatever setup reports, the dialog closes and
                // purchases are loaded.
                progressDialog.dismiss();
                loadPurchases();
            }
        });
        // startSetup comes after setListener, so the callback is in place before setup can report
        // its result.
        billing.startSetup();
    }

    @Override
    public void onStop() {
        // billing is null when no restore was started, so the dispose call is guarded.
        if (billing != null) {
            billing.dispose();
        }
        super.onStop();
    }

    private void loadPurchases() {

        // Without a connection it returns before clearing items or touching the views, so whatever
        // list was shown stays on screen.
        if (!Utils.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), "No network connection.", Toast.LENGTH_SHORT).show();
            return;
        }

        statusText.setVisibility(View.GONE);
        // getPurchases returns a Bundle holding three parallel string lists under fixed keys. Each
        // read is wrapped separately, so a failure leaves only that list null.
        Bundle results = billing.getPurchases();

        ArrayList<String> productIds = null;
        try {
            productIds = results.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        } catch (Exception e) {

        }

        ArrayList<String> purchaseDatas = null;
        try {
            purchaseDatas = results.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        } catch (Exception e) {

        }

        ArrayList<String> signatures = null;
        try {
            signatures = results.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        } catch (Exception e) {

        }

        // items is emptied before the null check. If any of the three lists is missing, the method
        // returns with items empty while the list view and the old adapter are left as they were.
        items.clear();

        if (productIds == null || purchaseDatas == null || signatures == null) {
            return;
        }

        // Row i takes position i from each of the three lists and is added only when all of them
        // reach i. With unequal lengths the shortest wins: 3 ids, 3 data entries and 2 signatures
        // give 2 items.
        for (int i = 0; i < productIds.size(); i++) {
            if (i < productIds.size() && i < productIds.size() && i < purchaseDatas.size() && i < signatures.size()) {
                PurchaseItem item = new PurchaseItem(productIds.get(i), false, purchaseDatas.get(i), signatures.get(i));
                items.add(item);
            }
        }

        buildList();
        showList();
        adapter.notifyDataSetChanged();

        // An empty load switches to the empty state. Otherwise every item, book content included,
        // is passed to verifyPurchase with its index in items.
        if (items.size() == 0) {
            showEmptyState();
        } else {
            int index = 0;
            for (PurchaseItem item : items) {
                // This is the product type sent to the server: "au" when the id contains "audio",
                // otherwise "ob", which also covers a null id. For example, an id containing
                // ".audio." yields "au".
                String productId = "ob";
                if (item.productId != null && item.productId.contains("audio")) {
                    productId = "au";
                }
                verifyPurchase(index, productId, item.productId, item.purchaseData, item.signature);
                index++;
            }
        }
    }

    /**
     * The three state helpers share statusLayout, statusText and listView. Empty shows the text
     * and hides the list, loading shows the layout without text, and list hides both status views.
     */
    private void showEmptyState() {
        statusText.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        statusLayout.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
    }

    /**
     * One model serves both purchases and section headers; a header carries its title in productId
     * and null data and signature. sendRestoredItems turns the items list into JSON with Gson.
     */
    public class PurchaseItem {

        private final String digitalBookPackage = "com.melnevex.ookbeeapp.digitalbook";
        private final String audioBookPackage = "com.melnevex.ookbeeapp.audiobook";
        private final String digitalMagazinePackage = "com.melnevex.ookbeeapp.digitalmagazine";

        private String productId;
        /**
         * Set by the constructor and later only by a successful verification. Once true,
         * consumeItem ignores the row.
         */
        private boolean isConsumed;
        private String purchaseData;
        private String signature;


        private PurchaseItem(String productId, boolean isConsumed, String purchaseData, String signature) {
            this.productId = productId;
            this.isConsumed = isConsumed;
            this.purchaseData = purchaseData;
            this.signature = signature;
        }

        /**
         * This is a substring test, so any id that contains one of the three package strings
         * counts as book content, even with a suffix after it.
         */
        public boolean isBookContent() {
            return productId.contains(digitalMagazinePackage) || productId.contains(digitalBookPackage) || productId.contains(audioBookPackage);
        }

        public String getProductId() {
            return productId;
        }

        public String getPurchaseData() {
            return purchaseData;
        }

        public String getSignature() {
            return signature;
        }

        public boolean isConsumed() {
            return isConsumed;
        }
    }

    /**
     * Book content returns before any request is made, so such items never raise restoredCount.
     * Every other item is submitted with its purchase data, signature and product type.
     */
    private void verifyPurchase(final int pos, String productType, final String productId, String purchaseData, String signature) {
        if (items.get(pos).isBookContent()) {
            // Book Content.
            return;
        }

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getAuthService()
                .submitPurchaseWithVendor(purchaseData, signature, productType);
        // the application-wide manager starts with its first user, as PurchaseFlow2 starts its own
        if (!MelnevexConfig.getInstance().getServiceConfig().getAudioObserveManager().getSpiceManager().isStarted()) {
            MelnevexConfig.getInstance().getServiceConfig().getAudioObserveManager().onStart(getActivity().getApplicationContext());
        }
        // The request runs on the application-wide manager started just above. The result arrives
        // through the listener below, which captures pos and productId.
        MelnevexConfig.getInstance().getServiceConfig().getAudioObserveManager().getSpiceManager().execute(request, new com.octo.android.robospice.request.listener.RequestListener<SubscriptionResponse>() {
            @Override
            public void onRequestSuccess(SubscriptionResponse subscriptionResponse) {
                handleSubscription(subscriptionResponse);
            }

            @Override
            public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
                String message = "";
                String cause = "";
                // Message and cause are used only when both are non-null; otherwise the toast
                // shows the prefix with empty strings.
                if (spiceException.getMessage() != null && spiceException.getCause() != null) {
                    message = spiceException.getMessage();
                    cause = spiceException.getCause().toString();
                }
                DialogUtils.showToast(
                        getActivity(),
                        "RequestFailure" + message + " \n cause by : " + cause,
                        Toast.LENGTH_LONG);
            }

            public void handleSubscription(SubscriptionResponse responseData) {
                if (responseData.isSuccess()) {
                    restoredCount++;

                    // Marking the row at pos consumed makes later long-clicks on it do nothing,
                    // and the adapter refresh redraws the list.
                    if (!org.springframework.util.CollectionUtils.isEmpty(items)) {
                        items.get(pos).isConsumed = true;
                        adapter.notifyDataSetChanged();
                    }

                    // The upload fires once, on the success that makes the count equal to
                    // items.size(). For example, with 3 items the third success triggers
                    // sendRestoredItems.
                    if (restoredCount == items.size()) {
                        sendRestoredItems();
                    }

                    // After server verification the purchase is also consumed through billing:
                    // result 0 shows "Success" and any other code shows "Fail".
                    int billingResult = billing.consumePurchase(productId);
                    if (billingResult == 0) {
                        DialogUtils.showToast(
                                getActivity(),
                                "Success",
                                Toast.LENGTH_SHORT);
                    } else {
                        DialogUtils.showToast(
                                getActivity(),
                                "Fail",
                                Toast.LENGTH_SHORT);
                    }
                    // The refresh indicator is stopped on the screen registered in ScreenHolder,
                    // which must already be set because getScreen's result is dereferenced. The
                    // global AppConfig flag then records that a restore succeeded.
                    ScreenHolder.getInstance().getScreen().setRefreshing(false, false);
                    AppConfig.purchasesRestored = true;

                } else {
                    // When the server rejects the purchase, its error message is shown and the
                    // count is left as it was.
                    Toast.makeText(getActivity(), responseData.getError().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void onRestoreFinished() {

    }

    /**
     * Nothing is sent for an empty list. Otherwise the list is turned into JSON and its UTF-8
     * bytes are encoded with Base64.DEFAULT, which inserts line breaks. It is sent with the
     * session account's token through the device service on this fragment's spiceManager. Both
     * outcomes are only logged.
     */
    private void sendRestoredItems() {
        if (items.size() > 0) {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            String itemsJson = gson.toJson(items);
            try {
                String encodedItemsJson = Base64.encodeToString(itemsJson.getBytes("UTF-8"), Base64.DEFAULT);

                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest response = UserManager.getInstance().getRestClient().getDeviceService().createRequest(
                        encodedItemsJson,
                        UserManager.getInstance().getSession().getAccount().getToken());
                spiceManager.execute(response, new com.octo.android.robospice.request.listener.RequestListener<StatusResponse>() {
                    @Override
                    public void onRequestSuccess(StatusResponse statusResponse) {
                        handleStatus(statusResponse);
                    }

                    @Override
                    public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
                        Log.d("log.send.server", "" + spiceException.getMessage());
                    }

                    public void handleStatus(StatusResponse responseData) {
                        Log.d("log.send.server", "" + responseData.getData().isSuccess());
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * The click starts a restore only for the restore button and only when the session is
     * registered; otherwise nothing happens.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.restore_button) {
                if (UserManager.getInstance().getSession().isRegistered())
                    connectBilling();
            }
        }
    };

}
