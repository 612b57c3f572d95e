/*
 * Runs the purchase of one product chosen on a content screen, deciding from the content type, the
 * price item type, the purchase method and the cart what to do. It can open the Play Store billing
 * activity after a server check, acquire a free item and resync the library, add a paid item to
 * the shopping cart after a can-purchase check, or run a PurchaseManager code and confirmation
 * exchange. Network checks go through the shared spiceManager, and most of them share one lazily
 * built ProgressDialog. Subclasses receive the outcomes through three abstract hooks:
 * onLibraryRefresh, onPurchaseFinished and onBuyRequested.
 */
package melnevex.libv3.ui.v4.shop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.arasthel.asyncjob.AsyncJob;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.PayItemInfo;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.services4.taxIncludeInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioAccessResponse;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.PurchaseManager;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.listener.BooleanCallback;
import melnevex.lib.v3.audio.ObAudioBook;
import melnevex.lib.v3.audio.ObAudioController;
import melnevex.lib.v3.audio.ObAudioControllerListener;
import melnevex.lib.v3.audio.player.PlaybackActivity;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.utils.Utils;
import melnevex.libv3.R;
import melnevex.libv3.service.play.billing.BuyActivity;
import melnevex.libv3.service.shop.CanPurchaseProductGooglePlayRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.payment.PaymentResultCore;
import melnevex.libv3.service.shop.payment.PaymentResultInfo;
import melnevex.libv3.servicev4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;
import melnevex.libv3.test.AutoDownloadHelper;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.dialog.OpeningDialog;
import melnevex.libv3.ui.base.dialog.PurchaseCartFragment;
import melnevex.libv3.ui.base.dialog.PurchaseCartFragment.CartItem;
import melnevex.libv3.ui.base.dialog.PurchaseCartFragment.CartStore;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.v4.item.info.ContentInfo;
import melnevex.libv3.ui.v4.item.purchase.PurchaseItem;
import melnevex.libv3.utilities.AppResourceUtils;
import melnevex.libv3.utilities.LibraryDownloadUtils;

/**
 * Abstract so the host screen decides what a finished purchase, a library refresh or a buy request
 * from an unregistered user means for its own UI.
 */
public abstract class PurchaseFlow {
    /**
     * Host used for every dialog, toast and intent started by the flow, and the cast target for
     * analytics tracking.
     */
    private FragmentActivity activity;
    /**
     * Built on the first showProgress call and reused afterwards, so overlapping checks all update
     * and dismiss the same dialog.
     */
    private ProgressDialog progressDialog;
    private ErrorHandlingSpiceManager spiceManager;
    /**
     * Created once per flow, so its verifying and token state carries over between purchaseItem
     * calls on the same instance; its listener is replaced on each purchaseWithAis call.
     */
    private PurchaseManager aisHelper;
    /**
     * Integer form of a ContentType, compared against getIntValue() results rather than against
     * the item's own enum.
     */
    private int contentType;
    /**
     * Content being bought; its content id is the widget id for billing and the id sent in audio
     * and skilllane checks.
     */
    private ContentInfo itemInfo;

    public PurchaseFlow(FragmentActivity activity, ErrorHandlingSpiceManager spiceManager, int contentType, ContentInfo itemInfo) {
        this.activity = activity;
        this.spiceManager = spiceManager;
        this.contentType = contentType;
        this.aisHelper = new PurchaseManager(activity);
        this.itemInfo = itemInfo;
    }

    /**
     * Decided by the flow's contentType, not by the PurchaseItem, so every item in one flow is
     * routed the same way.
     */
    private boolean isAudioContent() {
        return contentType == ContentType.AUDIO.getIntValue();
    }

    /**
     * Treats an item as already in the cart when an entry has the same product id, or the same
     * item code together with the same quantity. Example: a cart entry with product "P1" matches
     * any item whose purchase code is "P1"; an entry with item code "X" and quantity 3 also
     * matches an item with issue code "X" and issue count 3, but not one with count 1.
     */
    private boolean isInCart(PurchaseItem item) {

        // Spring's isEmpty is true for both a null and an empty list, so an uninitialised cart
        // counts as "not in cart".
        if (org.springframework.util.CollectionUtils.isEmpty(CartStore.getItems())) return false;

        String purchaseCode = item.getPurchaseCode();
        String issueCode = item.getIssueCode();
        for (CartItem i : CartStore.getItems()) {
            // The entry is skipped only when neither the product id nor the code-plus-quantity
            // pair matches.
            if (!i.getProductId().equals(purchaseCode) && !(i.getItemCode().equals(issueCode) && i.getQuantity() == item.getIssueCount())) continue;

            return true;
        }
        return false;
    }

    /**
     * Entry point that routes one purchase option. Audio checks in this order: in-app types,
     * "FREE", already in cart, paid cart check. Other content checks: in-app types, already in
     * cart, empty purchase method (PurchaseManager flow), "FREE", paid cart check. So a free
     * non-audio item already in the cart gets the owned dialog, while a free audio item does not.
     * getPurchaseMethod must be non-null for non-in-app items, or equalsIgnoreCase throws.
     */
    public void purchaseItem(final PurchaseItem item) {
        // An unregistered session triggers onBuyRequested before the routing below runs.
        if (!UserManager.getInstance().getSession().isRegistered()) {
            onBuyRequested();
        }

        if (isAudioContent()) {
            if (item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP
                    || item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP_ONEPRICE) {
                purchaseInApp(item);
            } else if (item.getPurchaseMethod().equalsIgnoreCase("FREE")) {
                checkFreeItem(item);
            } else if (isInCart(item)) {
                showOwnedDialog();
            } else {
                verifyPurchase(item);
            }
        } else {

            // Non-audio in-app items pass the content id as the widget id so BuyActivity can tie
            // the billing result to the content.
            if (item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP
                    || item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP_ONEPRICE) {
                verifyInAppPurchase(itemInfo.getContentId(), item);
            } else if (isInCart(item)) {
                showOwnedDialog();
            } else if (item.getPurchaseMethod().equalsIgnoreCase("")) {
                purchaseWithAis(item);
            } else if (item.getPurchaseMethod().equalsIgnoreCase("FREE")) {
                checkFreeItem(item);
            } else {
                verifyPurchase(item);
            }
        }
    }

    /**
     * Confirms a paid item may be bought, then adds it to the cart. Audio and the default branch
     * end with onPurchaseFinished on both outcomes; the skilllane branch only hides progress when
     * the request fails or the answer is false.
     */
    private void verifyPurchase(final PurchaseItem item) {

        if (isAudioContent()) {
            checkAvailability(itemInfo.getContentId(), new BooleanCallback() {
                @Override
                public void onTrue() {
                    if (isInCart(item)) {
                        showOwnedDialog();
                    } else {
                        addToCart(item);
                        showPurchaseCompleteDialog();
                        onPurchaseFinished();
                    }
                }

                @Override
                public void onFalse() {
                    onPurchaseFinished();
                }
            });
        } else if (contentType == ContentType.SKILLLANE.getIntValue()) {
            // Skilllane content is checked through the library service by content id and user id,
            // not by purchase code.
            showProgress(MelnevexConfig.getInstance().getContext().getString(R.string.msg_checking));
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getLibraryService().requestCanPurchaseSkillLane(StorageManager.folderName, UserManager.getInstance().getSession().getAccount().getToken().getUserId(), itemInfo.getContentId());
            spiceManager.execute(request, new RequestListener() {
                @Override
                public void onRequestSuccess(Object o) {
                    // The request's response type is ValueBooleanCore; the cast fails if the
                    // service returns anything else.
                    onCanPurchaseResult((ValueBooleanCore) o);
                }

                @Override
                public void onRequestFailure(SpiceException e) {
                    hideProgress();
                }

                void onCanPurchaseResult(ValueBooleanCore data) {
                    hideProgress();
                    // A true value means the item can still be bought; false shows the raw value
                    // in a toast and leaves the cart untouched.
                    if (data.getData().getValue()) {
                        // Checked again after the response, so an entry added to the cart while
                        // the request ran is reported as already there instead of being passed to
                        // addToCart again.
                        if (isInCart(item)) {
                            showOwnedDialog();
                        } else {
                            addToCart(item);
                            showPurchaseCompleteDialog();
                            onPurchaseFinished();
                        }
                    } else {
                        Toast.makeText(activity, "canPurchase is " + data.getData().getValue(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            // Default content types use the product-level check keyed by the purchase code.
            requestCanPurchase(item.getPurchaseCode(), new BooleanCallback() {
                @Override
                public void onTrue() {
                    if (isInCart(item)) {
                        showOwnedDialog();
                    } else {
                        addToCart(item);
                        showPurchaseCompleteDialog();
                        onPurchaseFinished();
                    }
                }

                @Override
                public void onFalse() {
                    onPurchaseFinished();
                }
            });
        }
    }

    /**
     * Purchase path for an empty purchase method, driven by PurchaseManager callbacks: a ready
     * code opens the code dialog, a ready token opens the confirmation, and a redeem stops the
     * screen's refresh indicator.
     */
    private void purchaseWithAis(final PurchaseItem item) {
        // The listener captures this item, so any callback that arrives later confirms the item
        // most recently passed here.
        aisHelper.setListener(new PurchaseManager.PurchaseCallback() {
            @Override
            public void onCodeReady() {
                showAisCodeDialog();
            }

            @Override
            public void onVerifyFailed() {
            }

            @Override
            public void onTokenReady() {
                confirmPurchase(item);
            }

            @Override
            public void onRedeemed() {
                ScreenHolder.getInstance().getScreen().setRefreshing(false, false);
            }
        });
        // While a verification is pending, only the listener is swapped; a second can-purchase
        // request is not sent.
        if (aisHelper.isVerifying()) return;

        requestCanPurchase(item.getPurchaseCode(), new BooleanCallback() {
            @Override
            public void onTrue() {
                // A valid token goes straight to confirmation; otherwise the mobile number is
                // verified first, and confirmation then depends on the listener's onTokenReady.
                if (aisHelper.isTokenValid()) {
                    confirmPurchase(item);
                } else {
                    checkAisNumber();
                }
            }

            @Override
            public void onFalse() {
            }
        });
    }

    /**
     * Free items are checked before acquiring. Audio goes through the access check and is added by
     * content id; skilllane (decided by the item's enum here, not the flow's int) uses the library
     * check; everything else uses the product check by purchase code.
     */
    private void checkFreeItem(final PurchaseItem item) {
        if (isAudioContent()) {
            checkAvailability(itemInfo.getContentId(), new BooleanCallback() {
                @Override
                public void onTrue() {
                    purchaseByCode(itemInfo.getContentId());
                }

                @Override
                public void onFalse() {
                }
            });
        } else if (item.getContentType() == ContentType.SKILLLANE) {
            showProgress(MelnevexConfig.getInstance().getContext().getString(R.string.msg_checking));
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getLibraryService().requestCanPurchaseSkillLane(StorageManager.folderName, UserManager.getInstance().getSession().getAccount().getToken().getUserId(), itemInfo.getContentId());
            spiceManager.execute(request, new RequestListener() {
                @Override
                public void onRequestSuccess(Object o) {
                    onCanPurchaseResult((ValueBooleanCore) o);
                }

                @Override
                public void onRequestFailure(SpiceException e) {
                    hideProgress();
                }

                void onCanPurchaseResult(ValueBooleanCore data) {
                    hideProgress();
                    // When the item cannot be acquired, the library is refreshed so the screen can
                    // show the copy the user already owns.
                    if (data.getData().getValue()) {
                        acquireFreeItem(item);
                    } else {
                        DialogUtils.showToast(activity, "already purchase", Toast.LENGTH_LONG);
                        onLibraryRefresh();
                    }
                }
            });
        } else {
            requestCanPurchase(item.getPurchaseCode(), new BooleanCallback() {
                @Override
                public void onTrue() {
                    acquireFreeItem(item);
                }

                @Override
                public void onFalse() {
                }
            });
        }
    }

    /**
     * Acquires a free item and then resyncs the library before showing success. Non-skilllane
     * items go through the older PurchaseFlow with quantity 1; skilllane items call the library
     * service's free-product request with the issue code.
     */
    private void acquireFreeItem(final PurchaseItem item) {
        if (item.getContentType() != ContentType.SKILLLANE) {
            melnevex.libv3.older.PurchaseFlow legacyPurchaseHelper = new melnevex.libv3.older.PurchaseFlow(activity, spiceManager);

            legacyPurchaseHelper.purchase(item, 1, new BooleanCallback() {
                @Override
                public void onTrue() {
                    showProgress(MelnevexConfig.getInstance().getContext().getString(R.string.msg_updating_library));

                    // The success dialog waits for the library sync, so opening the content from
                    // it can find the new entry in the local library database.
                    AutoDownloadHelper.fetchLibraryAndSync(activity, new AsyncJob.AsyncResultAction<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            onLibraryRefresh();
                            showPurchaseSuccessDialog(item.isSubscriptionIssues());
                            // showPurchaseSuccessDialog already hides progress first; this call
                            // follows the dialog so the sync's progress is not left showing.
                            hideProgress();
                        }
                    });
                }

                @Override
                public void onFalse() {
                    onPurchaseFinished();
                }
            });
        } else {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getLibraryService().purchaseSkilllaneFreeProduct(StorageManager.folderName, UserManager.getInstance().getSession().getAccount().getToken().getUserId(), item.getIssueCode());
            spiceManager.execute(request, new RequestListener() {
                @Override
                public void onRequestSuccess(Object o) {
                    onFreeItemResult((StatusResponse) o);
                }

                @Override
                public void onRequestFailure(SpiceException e) {
                    onPurchaseFinished();
                }

                // The StatusResponse contents are not inspected here; any successful response
                // leads to the library sync.
                void onFreeItemResult(StatusResponse data) {
                    showProgress(MelnevexConfig.getInstance().getContext().getString(R.string.msg_updating_library));
                    AutoDownloadHelper.fetchLibraryAndSync(activity, new AsyncJob.AsyncResultAction<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            onLibraryRefresh();
                            showPurchaseSuccessDialog(item.isSubscriptionIssues());
                            hideProgress();
                        }
                    });
                }
            });
        }
    }

    /**
     * Adds content to the library by code through the older PurchaseFlow, switching the progress
     * message from checking to updating while the library syncs. Success shows the
     * non-subscription success message.
     */
    private void purchaseByCode(String code) {
        melnevex.libv3.older.PurchaseFlow legacyPurchaseHelper = new melnevex.libv3.older.PurchaseFlow(activity, spiceManager);
        showProgress(MelnevexConfig.getInstance().getContext().getString(R.string.msg_checking));
        legacyPurchaseHelper.addToLibrary(code, new BooleanCallback() {
            @Override
            public void onTrue() {
                showProgress(MelnevexConfig.getInstance().getContext().getString(R.string.msg_updating_library));
                AutoDownloadHelper.fetchLibraryAndSync(activity, new AsyncJob.AsyncResultAction<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        onLibraryRefresh();
                        showPurchaseSuccessDialog(false);
                        hideProgress();
                    }
                });
            }

            @Override
            public void onFalse() {
                // On failure the progress is hidden here, because no sync step runs to hide it.
                hideProgress();
                onPurchaseFinished();
            }
        });
    }

    /**
     * Asks the shop service whether purchaseCode can be bought by the signed-in account, sending
     * user id, folder name and access token. The callback gets onTrue on success and onFalse on
     * both a refused result and a failed request; progress is hidden before either.
     */
    private void requestCanPurchase(String purchaseCode, final BooleanCallback callback) {

        showProgress(MelnevexConfig.getInstance().getContext().getString(R.string.msg_checking));

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().
                requestCanPurchaseProduct(
                        purchaseCode,
                        UserManager.getInstance().getSession().getAccount().getToken().getUserId(),
                        StorageManager.folderName, UserManager.getInstance().getSession().getAccount().getAccessToken());

        spiceManager.execute(request, new RequestCallback() {
            @Override
            public void onRequestSuccess(Object o) {
                onPaymentResult((PaymentResultCore) o);
            }

            @Override
            public void onRequestFail(ServiceError e) {
                hideProgress();
                DialogUtils.showToast(activity, "Connection problems, Please try again.", Toast.LENGTH_LONG);
                callback.onFalse();
            }

            void onPaymentResult(PaymentResultCore data) {
                hideProgress();
                PaymentResultInfo result = data.getResult();
                if (result.isSuccess()) {
                    callback.onTrue();
                } else {
                    // A refusal whose message contains "already purchase" also refreshes the
                    // library. The server's own message is still shown and onFalse still follows.
                    // getMessage() must be non-null on a refused result, or contains throws.
                    if (result.getMessage().contains("already purchase")) {
                        DialogUtils.showToast(activity, "already purchase", Toast.LENGTH_LONG);
                        onLibraryRefresh();
                    }
                    DialogUtils.showToast(activity, result.getMessage(), Toast.LENGTH_LONG);
                    callback.onFalse();
                }
            }
        });
    }

    /**
     * Access check used for audio items; callers pass the content id as issueCode. When the
     * request fails, the exception text is toasted and the callback is not invoked, so neither of
     * the caller's branches runs.
     */
    private void checkAvailability(String issueCode, final BooleanCallback callback) {

        showProgress(MelnevexConfig.getInstance().getContext().getString(R.string.msg_checking));
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest requestAccess = UserManager.getInstance().getRestClient().getPurchaseService().getCanPurchase(UserManager.getInstance().getSession().getAccount().getToken(), StorageManager.folderName, issueCode, 2);
        spiceManager.execute(requestAccess, new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                onPurchaseStatus((AudioAccessResponse) o);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                hideProgress();
                Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
            }

            void onPurchaseStatus(AudioAccessResponse data) {
                hideProgress();
                // A false value is read as already owned: it shows a toast and refreshes the
                // library before onFalse.
                if (data.getData().getValue()) {
                    callback.onTrue();
                } else {
                    DialogUtils.showToast(activity, "already purchase", Toast.LENGTH_LONG);
                    onLibraryRefresh();
                    callback.onFalse();
                }
            }
        });
    }

    /**
     * In-app path for audio content: checks access for the content id, then opens the billing
     * activity. It uses MessageDialogHelper instead of the shared ProgressDialog, so hideProgress
     * does not affect it. The server is sent a log entry before the request and one for its
     * response, with code 200 and the allowed flag when a response arrives.
     */
    private void purchaseInApp(final PurchaseItem item) {
        final String widgetId = itemInfo.getContentId();
        final String purchaseCode = item.getPurchaseCode();

        final MessageDialogHelper messageDialogHelper = new MessageDialogHelper(activity);

        messageDialogHelper.show(false, AppResourceUtils.getStringOrDefault(activity, R.string.msg_loading));

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest requestAccess = UserManager.getInstance().getRestClient().getPurchaseService().getCanPurchase(UserManager.getInstance().getSession().getAccount().getToken(), StorageManager.folderName, widgetId, 2);

        // Logged before the request is sent, so the attempt is recorded even when no response
        // comes back.
        UserPurchaseLogInfo.with(itemInfo, purchaseCode, UserPurchaseLogInfo.ActionCode.BEFORE_CANPURCHASE).logToServer();

        spiceManager.execute(requestAccess, new RequestCallback() {
            @Override
            public void onRequestSuccess(Object o) {
                onPurchaseAllowed((AudioAccessResponse) o);
            }

            @Override
            public void onRequestFail(ServiceError e) {
                // A null error skips the log and the toast but still hides the loading dialog
                // below.
                if (e != null) {
                    UserPurchaseLogInfo.with(itemInfo, purchaseCode, UserPurchaseLogInfo.ActionCode.RESPONSE_CANPURCHASE).logResponseToServer(e.getCode(), false);

                    DialogUtils.showToast(activity, e.getMessage(), Toast.LENGTH_LONG);
                }
                messageDialogHelper.hide();
            }

            void onPurchaseAllowed(AudioAccessResponse data) {
                UserPurchaseLogInfo userPurchaseLogInfo = UserPurchaseLogInfo.with(itemInfo, purchaseCode, UserPurchaseLogInfo.ActionCode.RESPONSE_CANPURCHASE);

                messageDialogHelper.hide();
                if (data.getData().getValue()) {
                    userPurchaseLogInfo.logResponseToServer(200, true);
                    openBuyActivity(widgetId, purchaseCode, item);
                } else {
                    userPurchaseLogInfo.logResponseToServer(200, false);
                    Toast.makeText(activity, "You already have this item on your library.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * In-app path for non-audio content. INAPP items ask the Google Play product check by purchase
     * code; INAPP_ONEPRICE items send a prepare request with user id, purchase code and content
     * id. Both log the attempt and the response to the server, and open BuyActivity only when
     * allowed. purchaseItem routes only these two types here; any other type just closes the
     * loading dialog.
     */
    private void verifyInAppPurchase(final String widgetId, final PurchaseItem item) {
        UserPurchaseLogInfo.with(itemInfo, item.getPurchaseCode(), UserPurchaseLogInfo.ActionCode.BEFORE_CANPURCHASE).logToServer();

        final MessageDialogHelper messageDialogHelper = new MessageDialogHelper(activity);

        messageDialogHelper.show(false, AppResourceUtils.getStringOrDefault(activity, R.string.msg_loading));

        if (item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP) {

            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest requestAccess = ObServiceContext.getInstance().requestCanPurchaseProductGooglePlay(item.getPurchaseCode());
            spiceManager.execute(requestAccess, new RequestCallback() {
                @Override
                public void onRequestSuccess(Object o) {
                    onGooglePlayResult((CanPurchaseProductGooglePlayRequestResult) o);
                }

                @Override
                public void onRequestFail(ServiceError e) {
                    messageDialogHelper.hide();
                    if (e != null) {
                        UserPurchaseLogInfo.with(itemInfo, item.getPurchaseCode(), UserPurchaseLogInfo.ActionCode.RESPONSE_CANPURCHASE).logResponseToServer(e.getCode(), false);
                        DialogUtils.showToast(activity, e.getMessage(), Toast.LENGTH_LONG);
                    }
                }

                void onGooglePlayResult(CanPurchaseProductGooglePlayRequestResult data) {
                    UserPurchaseLogInfo userPurchaseLogInfo = UserPurchaseLogInfo.with(itemInfo, item.getPurchaseCode(), UserPurchaseLogInfo.ActionCode.RESPONSE_CANPURCHASE);
                    messageDialogHelper.hide();

                    // A result code of 0 means allowed: the billing activity opens and the early
                    // return skips the false log. Example: code 0 logs (200, true) and opens
                    // billing; any other code toasts the message if present and logs (200, false);
                    // a null response or result logs (200, false) with no toast.
                    if (data != null && data.getResult() != null) {
                        if (data.getResult().getResultCode() == 0) {
                            userPurchaseLogInfo.logResponseToServer(200, true);
                            openBuyActivity(widgetId, item.getPurchaseCode(), item);
                            return;
                        } else {
                            if (data.getResult().getMessage() != null) {
                                Toast.makeText(activity, data.getResult().getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    userPurchaseLogInfo.logResponseToServer(200, false);
                }

            });
        } else if (item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP_ONEPRICE) {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestPreparePurchaseOnePriceGooglePlay(UserManager.getInstance().getSession().getAccount().getToken().getUserId(), item.getPurchaseCode(), itemInfo.getContentId());
            spiceManager.execute(request, new RequestCallback() {
                @Override
                public void onRequestSuccess(Object o) {
                    onOnePriceResult((ValueBooleanCore) o);
                }

                @Override
                public void onRequestFail(ServiceError e) {
                    messageDialogHelper.hide();
                    if (e != null) {
                        UserPurchaseLogInfo.with(itemInfo, item.getPurchaseCode(), UserPurchaseLogInfo.ActionCode.RESPONSE_CANPURCHASE).logResponseToServer(e.getCode(), false);
                        DialogUtils.showToast(activity, e.getMessage(), Toast.LENGTH_LONG);
                    }
                }

                void onOnePriceResult(ValueBooleanCore data) {
                    messageDialogHelper.hide();
                    final UserPurchaseLogInfo userPurchaseLogInfo = UserPurchaseLogInfo.with(itemInfo, item.getPurchaseCode(), UserPurchaseLogInfo.ActionCode.RESPONSE_CANPURCHASE);

                    // Only an explicit true allows the purchase; a response error is toasted
                    // before the false log, and an empty response logs false silently.
                    if (data != null && data.getData() != null && data.getData().getValue()) {
                        userPurchaseLogInfo.logResponseToServer(200, true);
                        openBuyActivity(widgetId, item.getPurchaseCode(), item);
                    } else if (data != null && data.getError() != null) {
                        DialogUtils.showToast(activity, data.getError().getMessage(), Toast.LENGTH_LONG);
                        userPurchaseLogInfo.logResponseToServer(200, false);
                    } else {
                        userPurchaseLogInfo.logResponseToServer(200, false);
                    }
                }
            });
        } else {
            messageDialogHelper.hide();
        }
    }

    /**
     * Logs the hand-off to the Play Store step, then starts BuyActivity with the SKU, widget id,
     * content type and both info objects as extras. onPurchaseFinished runs right after the
     * activity starts, before any billing result exists. ContentInfo and PurchaseItem must be
     * Parcelable or Serializable for these putExtra overloads.
     */
    private void openBuyActivity(String widgetId, String purchaseCode, PurchaseItem item) {
        UserPurchaseLogInfo.with(itemInfo, purchaseCode, UserPurchaseLogInfo.ActionCode.BEFORE_REQUEST_PURCHASE_PLAYSTORE).logToServer();
        Intent intent = new Intent(activity, BuyActivity.class);
        intent.putExtra("buy_sku", purchaseCode);
        intent.putExtra("buy_widget_id", widgetId);
        intent.putExtra("buy_type", contentType);
        intent.putExtra("key_extra_priceinfo", itemInfo);
        intent.putExtra("key_extra_priceiteminfo", item);
        activity.startActivity(intent);
        onPurchaseFinished();
    }

    /**
     * Shows the success dialog after an item reaches the library. Button text: bundles get "go to
     * library", audio gets "listen now", skilllane gets "start learning", anything else gets "read
     * now". A subscription is tracked with trackPurchase, marks session storage data invalid, and
     * names the title; other items are tracked with trackContent and name the issue title.
     */
    private void showPurchaseSuccessDialog(boolean isSubscriptionIssue) {
        // Resources come from the static tab-host activity, not the flow's activity.
        final Resources resources = FragmentTabs.activity.getResources();
        hideProgress();

        // Stops the screen's refresh indicator only when this flag is set.
        if (FragmentTabs.featureFlagQ) {
            ScreenHolder.getInstance().getScreen().setRefreshing(false, false);
        }

        String buttonPositiveText;

        if (itemInfo.isBundle()) {
            buttonPositiveText = resources.getString(R.string.btn_go_to_library);
        } else if (isAudioContent()) {
            buttonPositiveText = resources.getString(R.string.btn_listen_now);
        } else
            buttonPositiveText = (contentType == ContentType.SKILLLANE.getIntValue()) ? resources.getString(R.string.btn_start_learning) : resources.getString(R.string.btn_read_now);

        String message;
        if (isSubscriptionIssue) {
            trackPurchase();
            AppSession.getInstance().getStorage().setDataValid(false);
            message = resources.getString(R.string.msg_purchase_success) + "\n" + resources.getString(R.string.msg_subscribed_to) + "\"" + itemInfo.getTitle() + "\"." + resources.getString(R.string.msg_subscription_note);
        } else {
            trackContent(itemInfo);
            message = resources.getString(R.string.msg_purchase_success) + "\n\"" + itemInfo.getIssueTitle() + "\" " + resources.getString(R.string.msg_added_to_library);
        }

        // The positive listener only finishes the flow; the negative listener opens the purchased
        // content before finishing.
        DialogHelper.showAlertDialog(activity, true, resources.getString(R.string.title_purchase_success),
                message, resources.getString(R.string.btn_close),
                buttonPositiveText, false, true,
                new DialogHelper.PositiveClickListener() {
                    @Override
                    public void clickPositive() {
                        onPurchaseFinished();
                    }
                }, new DialogHelper.NegativeClickListener() {
                    @Override
                    public void clickNegative() {
                        // Fall back to the tab host when this screen is already gone
                        FragmentActivity openActivity = (activity == null || activity.isFinishing()) ? FragmentTabs.activity : activity;

                        // Bundles open nothing directly; the screen is refreshed with both flags
                        // set to true.
                        if (itemInfo.isBundle()) {
                            ScreenHolder.getInstance().getScreen().setRefreshing(true, true);
                        } else if (itemInfo != null) {
                            // Audio opens through the audio controller; the content id must parse
                            // as an int, or parseInt throws NumberFormatException.
                            if (itemInfo.getContentType() == ContentType.AUDIO) {
                                OpeningDialog dialog = new OpeningDialog(openActivity);
                                openAudioBook(Integer.parseInt(itemInfo.getContentId()), dialog);
                            } else {
                                // Other content is looked up in the current user's local library;
                                // a hit opens it at once with its maturity flag.
                                UserLibraryInfo userLibraryInfo = OrmUserLibraryDatabaseManager.getInstance(openActivity, UserManager.getInstance().getSession().getAccount().getUserId()).getUserLibraryInfo(itemInfo.getContentId());
                                if (userLibraryInfo != null) {
                                    OpeningDialog openingDialog = new OpeningDialog(activity);
                                    openingDialog.setCanceledOnTouchOutside(false);
                                    openingDialog.openContent(openActivity, userLibraryInfo, userLibraryInfo.isMatureContent());
                                } else {
                                    // A skilllane item not yet in the local library is opened
                                    // through the library utilities if available; the result
                                    // callback is empty, so a failed open shows nothing here.
                                    if (itemInfo.getContentType() == ContentType.SKILLLANE && !TextUtils.isEmpty(itemInfo.getContentId())) {
                                        LibraryDownloadUtils.getLibraryUtils().openIfAvailable(itemInfo.getContentId(), itemInfo.getTitle(), openActivity, MelnevexConfig.getInstance().getServiceConfig().getLibrarySpiceManagerApplication(), new AsyncJob.AsyncResultAction<Boolean>() {
                                            @Override
                                            public void onResult(Boolean opened) {

                                            }
                                        });
                                    } else {
                                        ScreenHolder.getInstance().getScreen().setRefreshing(true, true);
                                    }
                                }
                            }
                        }
                        // Runs after whichever open path was taken, so the host is notified even
                        // while content is still loading.
                        onPurchaseFinished();
                    }
                });
    }

    /**
     * Opens a newly owned audiobook from the local library by numeric id. A missing entry shows an
     * error toast and returns before the opening dialog is shown. Otherwise forceStart downloads
     * as needed, refreshes the screen on start and finish, and launches PlaybackActivity once the
     * book is ready.
     */
    private void openAudioBook(int audioId, final OpeningDialog openingDialog) {
        final UserLibraryInfo userLibraryInfo = OrmUserLibraryDatabaseManager.getInstance(MelnevexConfig.getInstance().getContext(), UserManager.getInstance().getSession().getAccount().getUserId()).getUserLibraryInfo(audioId);

        if (userLibraryInfo == null) {
            Toast.makeText(activity, "error", Toast.LENGTH_LONG).show();
            return;
        }
        openingDialog.show();

        final ObAudioController obAudioController = new ObAudioController(MelnevexConfig.getInstance().getContext(), userLibraryInfo, new ObAudioControllerListener() {
            @Override
            public void onStartDownloadAudioBook(ObAudioBook audioBook) {
                ScreenHolder.getInstance().getScreen().setRefreshing(true, false);
            }

            @Override
            public void onDownloadedAudioBook(ObAudioBook audioBook) {
                // After a download the library is told to bypass cached data and record the audio
                // format as complete, so the refresh shows the book as downloaded.
                LibraryDownloadUtils.getLibraryUtils().setShouldUseCacheData(false);
                LibraryDownloadUtils.getLibraryUtils().setDownloadComplete(audioBook.getIssueCode(), ContentFormat.Audio, true);
                ScreenHolder.getInstance().getScreen().setRefreshing(true, false);
            }

            @Override
            public void onError(int reason) {

            }

            @Override
            public boolean isCancelProcess() {
                // Returning false tells the controller the process is never cancelled from this
                // side.
                return false;
            }

            @Override
            public void onReadyToOpenAudioBook(ObAudioBook audioBook) {
                // The book must be set as current before PlaybackActivity starts, because the
                // intent carries no extras.
                audioBook.setAsCurrentBook();
                Intent intent = new Intent(activity, PlaybackActivity.class);
                activity.startActivity(intent);
            }
        });

        obAudioController.forceStart();
    }

    /**
     * Logs a subscription purchase with title and content id. The try block swallows any
     * exception, including a failed cast when the host is not an ObAppCompatActivity, so tracking
     * cannot stop the success dialog.
     */
    private void trackPurchase() {
        try {
            ObAppCompatActivity obAppCompatActivity = (ObAppCompatActivity) activity;
            obAppCompatActivity.getTracker().logSubscriptionPurchased(
                    itemInfo.getTitle(),
                    itemInfo.getContentId()
            );
        } catch (Exception e) {
        }
    }

    /**
     * Confirms an item was added to the cart and tracks it as purchased. The positive listener
     * opens the cart; the negative listener is null.
     */
    private void showPurchaseCompleteDialog() {
        hideProgress();

        Resources resources = AppResourceUtils.resolveResources(activity);

        String msg = "\"" + itemInfo.getTitle() + "\"" + resources.getString(R.string.msg_added_to_cart);
        trackContent(itemInfo);
        DialogHelper.showAlertDialog(activity, true, resources.getString(R.string.title_shopping_cart),
                msg, resources.getString(R.string.btn_view_cart), resources.getString(R.string.btn_close), true, true,
                new DialogHelper.PositiveClickListener() {
                    @Override
                    public void clickPositive() {
                        openShoppingCart();
                    }
                }, null);
    }

    /**
     * Same dialog layout as the added-to-cart dialog, with the already-in-cart message and no
     * tracking.
     */
    private void showOwnedDialog() {
        hideProgress();

        Resources resources = AppResourceUtils.resolveResources(activity);

        String msg = "\"" + itemInfo.getTitle() + "\"" + resources.getString(R.string.msg_already_in_cart);
        DialogHelper.showAlertDialog(activity, true, resources.getString(R.string.title_shopping_cart),
                msg, resources.getString(R.string.btn_view_cart), resources.getString(R.string.btn_close), true, true,
                new DialogHelper.PositiveClickListener() {
                    @Override
                    public void clickPositive() {
                        openShoppingCart();
                    }
                }, null);

    }

    /**
     * Records a purchase for analytics. The second argument is the issue title for magazines and
     * newspapers and the content title otherwise. Example: a magazine logs (title, issue title,
     * ...) while a book logs (title, title, ...). Exceptions are swallowed as in trackPurchase.
     */
    private void trackContent(ContentInfo detailInfo) {
        try {
            ObAppCompatActivity obAppCompatActivity = (ObAppCompatActivity) activity;
            obAppCompatActivity.getTracker().logPurchased(
                    detailInfo.getTitle(),
                    (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) ? detailInfo.getIssueTitle() : detailInfo.getTitle(),
                    detailInfo.getCategory(),
                    Utils.getTypeName(contentType),
                    detailInfo.getContentId()
            );
        } catch (Exception e) {
        }
    }

    /**
     * Shows the cart sheet only when it has entries; unlike isInCart, this call needs getItems()
     * to return a non-null list.
     */
    private void openShoppingCart() {
        if (CartStore.getItems().isEmpty()) {
            Toast.makeText(activity, "Your Shopping Cart is empty.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The cart fragment is a shared instance shown with an empty tag.
        PurchaseCartFragment.getInstance().show(activity.getSupportFragmentManager(), "");
    }

    /**
     * Builds the payment record and the cart display entry for one item and stores them together.
     * Subscriptions use the issue count as the payment quantity and the label "Subscribe";
     * skilllane and all other items use quantity 1 with "Skilllane" or "Book". Example: a
     * subscription with issue count 6 is stored with quantity 6.
     */
    private void addToCart(final PurchaseItem item) {
        PayItemInfo payItemInfo;
        if (item.isSubscriptionIssues())
            payItemInfo = new PayItemInfo(item.getPurchaseCode(), item.getIssueCount(), "Subscribe", item.getPrice(), item.getTitle(), item.getIssueCode());
        else if (item.getContentType() == ContentType.SKILLLANE)
            payItemInfo = new PayItemInfo(item.getPurchaseCode(), 1, "Skilllane", item.getPrice(), item.getTitle(), item.getIssueCode());
        else
            payItemInfo = new PayItemInfo(item.getPurchaseCode(), 1, "Book", item.getPrice(), item.getTitle(), item.getIssueCode());

        // The anonymous CartItem calls the item and itemInfo getters on each access instead of
        // copying values, so it reports whatever those objects hold when the cart reads it.
        CartItem cartItem = new CartItem() {
            @Override
            public String getCurrency() {
                return item.getCurrencyString();
            }

            @Override
            public float getPrice() {
                return item.getPrice();
            }

            @Override
            public String getProductId() {
                return item.getPurchaseCode();
            }

            @Override
            public String getTitle() {
                return item.getTitle();
            }

            @Override
            public String getStoreName() {
                // The content's publisher serves as the store name shown in the cart.
                return itemInfo.getPublisher();
            }

            @Override
            public String getImageUrl() {
                return item.getImageUrl();
            }

            /** The content's own title (getTitle is the purchase option's). */
            public String getContentTitle() {
                return itemInfo.getTitle();
            }

            @Override
            public String getSubtitle() {
                return itemInfo.getSubtitle();
            }

            @Override
            public String getCategory() {
                return itemInfo.getCategory();
            }

            @Override
            public String getItemCode() {
                // Item code is the content id, which isInCart compares with a candidate's issue
                // code.
                return itemInfo.getContentId();
            }

            @Override
            public int getType() {
                return itemInfo.getContentType().getIntValue();
            }

            @Override
            public String getGroupKey() {
                // Entries are grouped in the cart by purchase method.
                return item.getPurchaseMethod();
            }

            @Override
            public String getDisplayName() {
                // Checked in order, so an item that is both a subscription and audio shows
                // "Subscribe".
                if (item.isSubscriptionIssues())
                    return "Subscribe";
                else if (item.getContentType() == ContentType.SKILLLANE)
                    return "Skilllane";
                else if (item.getContentType() == ContentType.AUDIO)
                    return "Audio";
                else
                    return "Book";
            }

            @Override
            public int getQuantity() {
                // Reports the issue count even where the payment record above uses 1, and isInCart
                // compares against this value.
                return item.getIssueCount();
            }

            @Override
            public List<OthersLocalPaymentChannelInfo> getChannels() {
                return item.getLocalPaymentInfos();
            }

            /** The magazine the item belongs to, sent before the item code for non-book items. */
            @Override
            public String getSecondaryId() {
                return itemInfo.getMagazineCode();
            }

            /** The payment channel's logo shown on the cart's group card. */
            @Override
            public String getCurrencyCode() {
                return item.getImageUrl();
            }

            @Override
            public taxIncludeInfo getTaxInfo() {
                return item.gettaxIncludeInfo();
            }
        };

        CartStore.addItem(cartItem, payItemInfo);
    }

    /**
     * Creates the dialog once with a fixed loading title, then only swaps its message. Calling it
     * again while the dialog is showing just updates the message.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(MelnevexConfig.getInstance().getContext().getString(R.string.msg_loading));
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so every response
     * handler can call it unconditionally.
     */
    private void hideProgress() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Collects the code requested through PurchaseManager. The number field is prefilled from its
     * book code, and the reference info row is hidden. OK checks the number, then submits the code
     * and closes; the listener set in purchaseWithAis handles the outcome.
     */
    private void showAisCodeDialog() {


        final Dialog aisCodeDialog = new Dialog(activity, R.style.AlertDialogTheme);
        aisCodeDialog.setContentView(R.layout.dialog_ref_code);

        aisCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        final EditText edittextNumber = (EditText) aisCodeDialog.findViewById(R.id.number);
        edittextNumber.setText(aisHelper.getBookCode());

        final EditText edittextCode = ((EditText) aisCodeDialog.findViewById(R.id.coupon));
        ((TextView) aisCodeDialog.findViewById(R.id.msg)).setText("Enter AIS Code");
        aisCodeDialog.findViewById(R.id.refinfo).setVisibility(View.GONE);

        Button okButton = (Button) aisCodeDialog.findViewById(R.id.ok);
        Button cancelButton = (Button) aisCodeDialog.findViewById(R.id.cancel);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = edittextNumber.getText().toString();
                String code = edittextCode.getText().toString();

                // An invalid number returns before dismiss, so the dialog stays open for
                // correction.
                if (!AppUtils.startsWithZero(number)) {
                    Toast.makeText(activity, "Invalid mobile number.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(code == null){
                    Toast.makeText(activity, "invalide code", Toast.LENGTH_SHORT).show();
                    return;
                }
                aisHelper.submitTac(code);
                aisCodeDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aisCodeDialog.dismiss();
            }
        });

        aisCodeDialog.show();
    }

    /**
     * Asks the user to confirm a PurchaseManager purchase. A status code of 0 adds a
     * statement-charge note, 1 adds a balance-deduction note, and other values add none. The
     * dialog cannot be cancelled by back or outside touch; Buy starts the redeem for the purchase
     * code, and onRedeemed in the listener ends it.
     */
    private void confirmPurchase(final PurchaseItem item) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        final String purchaseCode = item.getPurchaseCode();
        String message = "" + item.getTitle() + "(excluded VAT)";
        int feeType = aisHelper.getStatusCode();
        if (feeType == 0) {
            message += "\n\n**The content fee will be charged on your statement.";
        } else if (feeType == 1) {
            message += "\n\n**The content fee will be deducted from your account balance.";
        }
        b.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(
                        "Buy", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                aisHelper.checkRedeem(purchaseCode);
                            }
                        }
                )
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        b.setTitle("Confirm Your Purchase");
        AlertDialog dialog = b.create();
        dialog.show();
    }

    /**
     * On Wi-Fi the number is first verified automatically, and the input dialog appears only when
     * that fails; off Wi-Fi the user is asked for the number directly.
     */
    private void checkAisNumber() {
        if (AppUtils.isWifiConnected(activity)) {
            aisHelper.verifyMobile(new BooleanCallback() {
                @Override
                public void onTrue() {
                }

                @Override
                public void onFalse() {
                    showAisInputDialog();
                }
            });
        } else {
            showAisInputDialog();
        }
    }

    /**
     * Asks for a mobile number of at most 10 digits with the phone keypad. A number passing
     * startsWithZero starts a redeem check and shows a wait toast; otherwise an error toast is
     * shown. The dialog closes in both cases, so a wrong entry means starting the purchase again.
     */
    private void showAisInputDialog() {
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(activity);
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");

        View dialog_layout = inflater.inflate(R.layout.dialog_ais_number, null);

        Button btnOk = (Button) dialog_layout.findViewById(R.id.ok_button);
        TextView tvTitle = (TextView) dialog_layout.findViewById(R.id.title);
        tvTitle.setText("Please enter your AIS mobile number");
        final EditText edNumberInput = (EditText) dialog_layout.findViewById(R.id.editText);
        edNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        edNumberInput.setHint("");
        edNumberInput.setInputType(InputType.TYPE_CLASS_PHONE);
        dialog_builder.setView(dialog_layout);

        final AlertDialog dialog = dialog_builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = edNumberInput.getText().toString();
                if (AppUtils.startsWithZero(number)) {
                    aisHelper.checkPurchase(number, PurchaseManager.ACTION_REDEEM);
                    Toast.makeText(activity, "Please wait a moment.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "invalid mobile number.", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Called after library syncs and whenever a check reports the item as already owned.
     */
    public abstract void onLibraryRefresh();

    /**
     * Called at the end of most paths, successful or not; some failure paths only hide progress
     * and do not call it.
     */
    public abstract void onPurchaseFinished();

    /**
     * Called at the start of purchaseItem when the session is not registered.
     */
    public abstract void onBuyRequested();
}
