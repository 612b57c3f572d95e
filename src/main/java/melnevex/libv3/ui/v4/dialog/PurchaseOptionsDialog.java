/*
 * A dialog fragment that lists the purchase options for one content item and starts a PurchaseFlow
 * when a row's price icon is tapped. setSource must be called before the fragment is created,
 * because onCreate, onCreateView and onStart all read the source. setListener2 supplies the
 * PurchaseFlow2 that is told when a purchase refreshes the library. In onStart it starts its own
 * spice manager and binds a BillingClient; once billing reports a result, each Google in-app
 * option gets its store price, "Consume" if it is already owned, or "N/A" on failure, and the list
 * is redrawn on the UI thread. It also queries a free-access service, and on success that query
 * shows an icon which opens the launcher.
 */
package melnevex.libv3.ui.v4.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appconfig.AppConfig;
import com.bumptech.glide.Glide;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.R;
import melnevex.libv3.service.play.billing.BillingClient;
import melnevex.libv3.service.shop.ObMeFreeRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;
import melnevex.libv3.ui.base.dialog.OpeningDialog;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.v4.item.info.ContentInfo;
import melnevex.libv3.ui.v4.item.purchase.GooglePurchaseItem;
import melnevex.libv3.ui.v4.item.purchase.PurchaseItem;
import melnevex.libv3.ui.v4.shop.PurchaseFlow;
import melnevex.libv3.utilities.LibraryDownloadUtils;
import melnevex.libv3.utilities.MelnevexMeLauncher;

import org.json.JSONObject;

public class PurchaseOptionsDialog extends AnalyticsFragment {

    /**
     * This dialog owns this manager: it is started in onStart and stopped in onStop. Both the
     * free-access request and the PurchaseFlow built by createDialogCallbacks use it.
     */
    private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    private View rootView;
    private ImageView iconView;
    private TextView titleView;
    private TextView descriptionView;
    private ListView itemListView;
    /**
     * The adapter is backed by this same list, so price text written into these items by billing
     * callbacks appears after notifyDataSetChanged.
     */
    private List<PurchaseItem> items = new ArrayList<>();
    private ArrayAdapter<PurchaseItem> adapter;
    private ImageView closeButton;
    private ImageView freeIconView;

    private FragmentActivity activity;

    private PurchaseFlow2 listener;

    /**
     * This client is recreated in onStart whenever it is null or no longer bound, and is disposed
     * in onStop.
     */
    private BillingClient billingService;
    private ContentInfo source;


    /**
     * This is computed once in onCreate. When true, tapping a non-subscription option opens the
     * owned content instead of buying it.
     */
    private boolean hasLibrary;

    /**
     * Billing callbacks post this to the UI thread, because the adapter must be notified from
     * there.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshList();
        }
    };

    private int contentType;

    /**
     * The entries are copied into the dialog's own list, so later changes to the caller's list do
     * not reach the adapter.
     */
    public PurchaseOptionsDialog(FragmentActivity activity, int contentType, List<PurchaseItem> items) {
        this.activity = activity;
        this.contentType = contentType;
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager is started only when it is not already running, so a repeated onStart does
        // not start it twice.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
        if (billingService == null || !billingService.isBound()) {
            // setListener is called before startSetup, so the first setup result already reaches
            // the callback.
            billingService = new BillingClient(getActivity(), 0);
            billingService.setListener(new BillingClient.BillingCallback() {
                @Override
                public void onResult(int code) {
                    // Any result code, not only success, starts the price lookup for the in-app
                    // options.
                    consumeInAppPurchases();
                }

                @Override
                public void onError() {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onCode(int i) {

                }
            });
            billingService.startSetup();
        }
        // This runs on every start, so the free icon state is requested again each time the dialog
        // becomes visible.
        loadMeFreeStatus();

    }

    private void onPurchaseRefresh() {
        // The listener must have been set through setListener2 before a purchase reaches this
        // point.
        listener.onPurchaseComplete();
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        // billingService is never null here, because onStart always assigns it when it is null.
        if (billingService.isBound()) {
            billingService.dispose();
        }
        super.onStop();
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is removed before any content is set, which requestFeature requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This needs source to be set and a signed-in session; the check is keyed by content type,
        // issue code and the profile's user id.
        hasLibrary = LibraryDownloadUtils.getLibraryUtils()
                .isContentAvailable(getActivity(), contentType,
                        source.getIssueCode(),
                        UserManager.getInstance().getSession().getAccount().getProfile().getUserId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so a view re-created for this same instance reuses it without
        // binding or building the adapter again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_purchase_options, container, false);

            closeButton = (ImageView) rootView.findViewById(R.id.close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fade animation is started, but dismiss follows at once rather than
                    // waiting for it to end.
                    v.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                    dismiss();
                }
            });
            bindViews(rootView);
            setupList();
            refreshList();
        }
        return rootView;
    }

    public void setSource(ContentInfo source) {
        this.source = source;
    }


    public void setListener2(PurchaseFlow2 listener) {
        this.listener = listener;
    }


    /**
     * A failed request changes nothing, so the free icon keeps its layout state.
     */
    protected void loadMeFreeStatus() {

        requestMeFree(source.getIssueCode(), contentType, new RequestListener<ObMeFreeRequestResult>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(ObMeFreeRequestResult obMeFreeRequestResult) {
                bindResult(obMeFreeRequestResult);
            }

            public void bindResult(ObMeFreeRequestResult result) {
                final String code = source.getIssueCode();
                // A null or empty issue code hides the icon. Otherwise a drawable is looked up by
                // the name stored in a string resource, using the audio variant for AUDIO content.
                if (code == null || code.isEmpty()) {
                    freeIconView.setVisibility(View.GONE);
                } else {
                    freeIconView.setVisibility(View.VISIBLE);
                    int bitmapId = freeIconView.getContext().getResources().getIdentifier((contentType == ContentType.AUDIO.getIntValue()) ? getResources().getString(R.string.me_free_icon_audio) : getResources().getString(R.string.me_free_icon), "drawable", freeIconView.getContext().getPackageName());
                    Glide.with(freeIconView.getContext()).load(Integer.valueOf(bitmapId)).into(freeIconView);
                }
                // The click handler is attached even when the icon is hidden. It captures the
                // issue code read at bind time.
                freeIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showToast(code);
                    }
                });
            }
        });


    }

    /**
     * No request is sent, and the callback never fires, unless me_free_folder_name equals
     * StorageManager.folderName.
     */
    public void requestMeFree(String issueCode, int contentType, RequestListener<ObMeFreeRequestResult> meFreeCallback) {
        MelnevexConfig config = MelnevexConfig.getInstance();
        if (!config.getContext().getResources().getString(R.string.me_free_folder_name).equals(StorageManager.folderName)) {
            return;
        }
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request;
        // BOOK, DISNEYBOOK and NOVEL share the book request with StorageManager.folderName. AUDIO
        // uses its own folder name string, and every other type uses the generic request.
        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue()) {
            request = ObServiceContext.getInstance().requestMelnevexMeFreeForBook(issueCode, StorageManager.folderName);
        } else if (contentType == ContentType.AUDIO.getIntValue()) {
            request = ObServiceContext.getInstance().requestMelnevexMeFreeForAudio(issueCode, activity.getResources().getString(R.string.me_free_audio_folder_name));
        } else {
            request = ObServiceContext.getInstance().requestGetMelnevexMeFree(issueCode, StorageManager.folderName);
        }

        // The cache key includes the issue code, so each item is cached separately for
        // CACHE_DURATION_MS.
        spiceManager.execute(request, "key_is_can_jump_to_melnevex_me" + issueCode,
                AppConfig.Timeouts.CACHE_DURATION_MS, meFreeCallback);
    }


    private void bindViews(View root) {
        iconView = (ImageView) root.findViewById(R.id.content_icon);
        titleView = (TextView) root.findViewById(R.id.content_title);
        descriptionView = (TextView) root.findViewById(R.id.content_description);
        itemListView = (ListView) root.findViewById(R.id.purchase_option_list);
        freeIconView = (ImageView) root.findViewById(R.id.me_free_button);
    }

    /**
     * Only GooglePurchaseItem instances of type INAPP or INAPP_ONEPRICE are looked up, and each
     * one sends its own SKU query.
     */
    private void consumeInAppPurchases() {
        for (PurchaseItem item : items) {
            if (item instanceof GooglePurchaseItem
                    && (item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP
                    || item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP_ONEPRICE)) {
                purchaseItem((GooglePurchaseItem) item);

            }
        }
    }

    /**
     * The store details for the item's SKU are fetched, then the price text and status code are
     * written into the item. The callback may run off the UI thread, which is why the refresh is
     * posted with runOnUiThread.
     */
    private void purchaseItem(final GooglePurchaseItem item) {

        billingService.querySkuDetails(item.getPurchaseCode(), new BillingClient.BillingBundleCallback() {
            @Override
            public void onBundleReceived(Bundle bundle) {
                // Only the first entry of DETAILS_LIST is read, because each query asks for a
                // single SKU.
                // a failed store call hands in no bundle: the row shows no store price
                ArrayList<String> detailsList = bundle == null ? null : bundle.getStringArrayList("DETAILS_LIST");
                if (detailsList != null && detailsList.size() > 0) {
                    String json = detailsList.get(0);
                    try {
                        JSONObject obj = new JSONObject(json);
                        String price = obj.getString("price");
                        // Every owned SKU is compared, ignoring case, with this item's code. With
                        // owned ["a","b"] and item code "b", the first pass writes the price and
                        // the second writes "Consume" and stops. With item code "c", the price is
                        // written on every pass.
                        if (getOwnedInappSkus(billingService).size() > 0) {
                            Iterator iterator = getOwnedInappSkus(billingService).iterator();
                            while (iterator.hasNext()) {
                                String owned_item = (String) iterator.next();

                                if (owned_item.equalsIgnoreCase(item.getPurchaseCode())) {
                                    item.setPriceText("Consume");
                                    break;
                                } else {
                                    item.setPriceText(price);
                                }
                            }
                        } else {
                            item.setPriceText(price);
                        }
                        // success
                        item.setStatusCode(-404);
                        // Nothing is posted once the fragment is detached or its activity is
                        // finishing.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(refreshRunnable);
                        }
                    } catch (Exception e) {
                        // something was wrong
                        e.printStackTrace();
                        item.setStatusCode(-404);
                        item.setPriceText("N/A");
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(refreshRunnable);
                        }
                    }
                } else {
                    // An absent or empty details list gets the same status code and "N/A" as a
                    // parse failure.
                    item.setStatusCode(-404);
                    item.setPriceText("N/A");
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(refreshRunnable);
                    }
                }
            }
        });
    }

    /**
     * This returns an empty list, never null, when there is no purchases bundle or its item list
     * is missing or empty.
     */
    private List<String> getOwnedInappSkus(BillingClient billingClient) {
        List<String> skuList = new ArrayList<>();
        Bundle purchases = billingClient.getPurchases();
        if (purchases != null && purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST") != null && purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size() > 0) {
            // we have bought the item
            skuList.addAll(purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
        }
        return skuList;
    }

    protected void refreshList() {
        // The adapter is created in setupList, which runs from onCreateView.
        adapter.notifyDataSetChanged();
    }

    private void setupList() {
        // A resource id of 0 is passed because getView builds every row itself and never uses the
        // adapter's own inflation.
        adapter = new ArrayAdapter<PurchaseItem>(activity, 0, items) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View rowView = convertView;
                // Every row this adapter creates is a PurchaseItemView, so the cast below holds
                // for any recycled convertView.
                if (rowView == null) {
                    rowView = new PurchaseItemView(getContext());
                }
                if (getItem(position) != null) {
                    PurchaseItemView itemView = (PurchaseItemView) rowView;
                    itemView.bind(getItem(position),isPendingInApp(getItem(position)));
                    // The listener is replaced on every bind, so a recycled row always acts on its
                    // current position.
                    itemView.getIconView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Content already in the library opens from the user's library record,
                            // unless the option is a subscription. A subscription option, or
                            // content not yet owned, goes to purchase.
                            if (hasLibrary && !getItem(position).isSubscriptionIssues()) {
                                UserLibraryInfo userLibraryInfo = OrmUserLibraryDatabaseManager
                                        .getInstance(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId())
                                        .getUserLibraryInfoByIssueCode(source.getIssueCode());

                                final OpeningDialog openingDialog = new OpeningDialog(getActivity());
                                openingDialog.setCanceledOnTouchOutside(false);
                                openingDialog.openContent(getActivity(), userLibraryInfo, userLibraryInfo.isMatureContent());

                            } else {
                                // Only in-app options log the buy click to the server before the
                                // purchase starts.
                                if (getItem(position).getPriceItemType() == PurchaseItem.PriceItemType.INAPP_ONEPRICE || getItem(position).getPriceItemType() == PurchaseItem.PriceItemType.INAPP) {
                                    UserPurchaseLogInfo.with(source, getItem(position).getPurchaseCode(), UserPurchaseLogInfo.ActionCode.USER_CLICK_BUY_BUTTON)
                                            .logToServer();
                                }
                                // Each tap builds a new PurchaseFlow, wired to this dialog's
                                // callbacks.
                                PurchaseFlow purchaseFlow = createDialogCallbacks();
                                purchaseFlow.purchaseItem(getItem(position));

                            }

                        }
                    });

                }
                return rowView;
            }

            private boolean isPendingInApp(PurchaseItem item){
                // An in-app option whose price text is exactly "PENDINGPRICE" shows a spinner.
                // Once a billing callback replaces that text, the price is shown.
                boolean isGooglePurchaseItem=item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP || item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP_ONEPRICE;
                boolean isPendingPrice=item.getPriceText().equals("PENDINGPRICE");
                return (isGooglePurchaseItem && isPendingPrice);
            }
        };
        itemListView.setAdapter(adapter);
        // The header below comes from source, so setSource must have run before the view is
        // created.
        adapter.notifyDataSetChanged();


        Glide.with(activity)
                .load(source.getImageUrl())
                .into(iconView);
        titleView.setText(source.getTitle());
        // Magazines and newspapers show the periodical description; every other type shows the
        // plain description.
        if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
            descriptionView.setText(source.getPeriodicalDescription());
        } else {
            descriptionView.setText(source.getDescription());
        }
    }

    private void showToast(String code) {
        // No toast is shown. The launcher is opened with the free-access title, the issue code and
        // the content type.
        new MelnevexMeLauncher(activity)
                .open(activity.getResources().getString(R.string.me_free_title), code, contentType);
    }

    /**
     * On library refresh the listener is told. A finished purchase dismisses the dialog, and a buy
     * request while logged out shows a login toast, marks the screen logged out and then dismisses
     * the dialog.
     */
    private PurchaseFlow createDialogCallbacks() {
        return new PurchaseFlow(
                activity,
                spiceManager,
                contentType,
                source) {
            @Override
            public void onLibraryRefresh() {
                onPurchaseRefresh();
            }

            @Override
            public void onPurchaseFinished() {
                DialogUtils.dismissFragment(PurchaseOptionsDialog.this, true);
            }

            @Override
            public void onBuyRequested() {
                DialogUtils.showToast(PurchaseOptionsDialog.this.getActivity(), "Please Login", Toast.LENGTH_SHORT);
                ScreenHolder.getInstance().getScreen().setLoggedIn(false);

                DialogUtils.dismissFragment(PurchaseOptionsDialog.this, true);
            }
        };
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // The style must be set before the fragment is shown; both show overloads apply the
        // no-frame style unless featureFlagA is set.
        if (!AppConfig.featureFlagA) {
            setStyle(STYLE_NO_FRAME, R.style.PurchaseOptionsDialogStyle);
        }
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        if (!AppConfig.featureFlagA) {
            setStyle(STYLE_NO_FRAME, R.style.PurchaseOptionsDialogStyle);
        }
        return super.show(transaction, tag);
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        // Returns no analytics screen name.
        return null;
    }

    @Override
    protected void restoreCore() {

    }

    @Override
    public void update(Observable o, Object arg) {

    }
}
