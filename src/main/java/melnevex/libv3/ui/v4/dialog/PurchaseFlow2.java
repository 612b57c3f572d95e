/*
 * Loads the purchase options for one content item while a loading message is shown, then acts on
 * them. If there is exactly one option that is not already bought and the profile allows direct
 * buy, it buys that option at once through a PurchaseFlow on the application-wide spice manager.
 * Otherwise it opens a PurchaseOptionsDialog with every option. Subclasses supply
 * onPurchaseComplete, which runs when the direct purchase refreshes the library; the dialog also
 * receives this object through setListener2 and calls onPurchaseComplete after its own purchases.
 * A null or empty option list only shows a toast.
 */
package melnevex.libv3.ui.v4.dialog;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.octo.android.robospice.SpiceManager;

import java.util.List;

import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.purchase.PurchaseOptionsServiceManager;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.v4.item.info.ContentInfo;
import melnevex.libv3.ui.v4.item.purchase.PurchaseItem;
import melnevex.libv3.ui.v4.shop.PurchaseFlow;

public abstract class PurchaseFlow2 {

    /**
     * The activity, source and spice manager are fixed at construction and shared by the request,
     * the dialog and the direct-buy flow.
     */
    private final FragmentActivity activity;
    private final ContentInfo source;
    private final SpiceManager spiceManager;

    public PurchaseFlow2(ContentInfo source,
                         FragmentActivity activity,
                         SpiceManager spiceManager)
    {
        this.activity = activity;
        this.source = source;
        this.spiceManager = spiceManager;
    }

    /**
     * The FragmentManager is only used when more than one option comes back, to show the options
     * dialog.
     */
    public void showOptions(final FragmentManager fm){
        final MessageDialogHelper progress = new MessageDialogHelper(activity);
        progress.show(true,
                MelnevexConfig.getInstance().getContext().getString(R.string.loading_purchase_options));
        // The builder is given the content item, so the request returns only that item's options.
        PurchaseOptionsServiceManager purchaseServiceManager = new PurchaseOptionsServiceManager.Builder(activity, spiceManager, source)
                .build();
        purchaseServiceManager.requestPurchaseOptions(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<List<PurchaseItem>>() {
            @Override
            public void onResult(List<PurchaseItem> result) {
                handleResult(result);
            }
            public void handleResult(final List<PurchaseItem> items) {
                if (!org.springframework.util.CollectionUtils.isEmpty(items)) {
                    // Direct buy needs all three conditions. One INAPP option for a user whose
                    // profile has direct buy enabled goes straight to purchase. Two options, or
                    // one CUSTOM_ALREADYBUY option, open the dialog instead.
                    if(items.size() == 1 && items.get(0).getPriceItemType() != PurchaseItem.PriceItemType.CUSTOM_ALREADYBUY && UserManager.getInstance().getSession().getAccount().getProfile().isDirectBuyDisabled() == false){
                        // direct buy when has only 1 price option; the application-wide manager
                        // starts with its first user, as AutoDownloadHelper starts the library one
                        ErrorHandlingSpiceManager appSpiceManager = MelnevexConfig.getInstance().getServiceConfig().getSpiceManagerApplication();
                        if (!appSpiceManager.isStarted()) {
                            appSpiceManager.start(activity.getApplicationContext());
                        }
                        PurchaseFlow purchaseFlow =
                                new PurchaseFlow(activity,
                                        appSpiceManager,
                                        source.getContentType().getIntValue(),
                                        source) {
                                    // When the direct purchase refreshes the library, the subclass
                                    // is told the purchase is complete.
                                    @Override
                                    public void onLibraryRefresh() {
                                        progress.hide();
                                        PurchaseFlow2.this.onPurchaseComplete();
                                    }

                                    @Override
                                    public void onPurchaseFinished() {
                                        progress.hide();
                                    }

                                    // When the flow asks the user to buy while logged out, a login
                                    // toast is shown and the shared screen is marked logged out.
                                    @Override
                                    public void onBuyRequested() {
                                        progress.hide();
                                        DialogUtils.showToast(activity, "Please Login", Toast.LENGTH_SHORT);
                                        ScreenHolder.getInstance().getScreen().setLoggedIn(false);
                                    }
                                };
                        purchaseFlow.purchaseItem(items.get(0));
                    }else {
                        // The loading message is hidden before the dialog appears, so the two
                        // never show together.
                        progress.hide();
                        final PurchaseOptionsDialog dialog;

                        dialog = new PurchaseOptionsDialog(activity, source.getContentType().getIntValue(), items);
                        // Passing this object lets a purchase made inside the dialog reach
                        // onPurchaseComplete, the same as a direct buy.
                        dialog.setListener2(PurchaseFlow2.this);
                        dialog.setSource(source);


                        // The dialog is shown with an empty tag.
                        dialog.show(fm, "");
                    }
                } else {
                    DialogUtils.showToast(activity, "There's no price for this book",
                            Toast.LENGTH_LONG);
                }
                // This runs after every branch, so the loading message is gone by the time
                // handleResult returns, whichever path was taken.
                progress.hide();
            }

        });
    }


    /**
     * Called on the direct-buy library refresh and from the dialog's purchase refresh.
     */
    public abstract void onPurchaseComplete();
}
