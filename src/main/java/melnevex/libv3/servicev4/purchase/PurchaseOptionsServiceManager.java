/*
 * Collects the purchase choices for one content item into a list of PurchaseItem and hands that
 * list to an AsyncJob result action supplied by the caller. The Builder supplies the Context,
 * SpiceManager and ContentInfo. If the item can already be opened for the signed-in user,
 * requestPurchaseOptions adds an already-bought entry; otherwise it starts a single-issue price
 * request through RoboSpice. For magazines and newspapers a subscription-options request follows,
 * so items are appended in order: single-issue entries first, then subscription entries. The list
 * and the stored listener are instance state filled by the callbacks, and the list is never
 * cleared, so a second call appends to the earlier results.
 */
package melnevex.libv3.servicev4.purchase;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.config.StorageManager;
import melnevex.lib.data.services4.taxIncludeInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.purchase.model.FreePurchaseInfo;
import melnevex.libv3.servicev4.purchase.model.GooglePurchaseInfo;
import melnevex.libv3.servicev4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.libv3.servicev4.purchase.model.OthersPurchaseInfo;
import melnevex.libv3.servicev4.purchase.model.PurchaseOptionsCore;
import melnevex.libv3.servicev4.purchase.model.PurchaseOptionsInfo;
import melnevex.libv3.servicev4.purchase.model.PurchaseSubscriptionOptionsCore;
import melnevex.libv3.servicev4.purchase.model.PurchaseSubscriptionOptionsInfo;
import melnevex.libv3.servicev4.purchase.model.SandboxPurchaseInfo;
import melnevex.libv3.ui.v4.item.info.ContentInfo;
import melnevex.libv3.ui.v4.item.purchase.FreePurchaseItem;
import melnevex.libv3.ui.v4.item.purchase.GooglePurchaseItem;
import melnevex.libv3.ui.v4.item.purchase.OthersPurchaseItem;
import melnevex.libv3.ui.v4.item.purchase.PurchaseItem;
import melnevex.libv3.ui.v4.item.purchase.SandboxPurchaseItem;
import melnevex.libv3.utilities.LibraryDownloadUtils;

import org.springframework.util.CollectionUtils;

public class PurchaseOptionsServiceManager {
    private final Context context;
    private final SpiceManager spiceManager;
    /**
     * Source of the issue code, magazine code, author and content type used by every request and
     * by every item built here.
     */
    private final ContentInfo priceDialogInfo;
    /**
     * Set by requestPurchaseOptions and read by the asynchronous callbacks; each callback
     * null-checks it before reporting.
     */
    private com.arasthel.asyncjob.AsyncJob.AsyncResultAction<List<PurchaseItem>> jobFinishListener;
    /**
     * Code sent in price requests; the price issue code is preferred, and the plain issue code is
     * the fallback.
     */
    private final String issueCodeToRequestPrice;
    /**
     * Computed once in the constructor, so later changes to local availability do not affect this
     * instance.
     */
    private final boolean ableToOpen;
    /**
     * Shared accumulator handed to the listener by reference; classify methods and the
     * already-bought step only append to it.
     */
    private List<PurchaseItem> mListPriceItemInfo = new ArrayList<>();

    /**
     * Callback for the single-issue request; for magazines and newspapers it passes control on to
     * the subscription request, whose callback reports the final list.
     */
    private final RequestListener<PurchaseOptionsCore> mSingleIssueRequestListener = new RequestListener<PurchaseOptionsCore>() {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The error toast needs an Activity; with any other Context the failure is silent
            // apart from the list being reported.
            if (context instanceof Activity) {
                DialogUtils.showToast((Activity) context, spiceException.getMessage(), Toast.LENGTH_LONG);
            }
            // A failed single-issue lookup does not stop the subscription lookup; the listener
            // then receives only subscription items.
            if (isMagazine() || isNewsPaper()) {
                requestSubscriptionIssues();
            } else {
                if (jobFinishListener != null) {
                    jobFinishListener.onResult(mListPriceItemInfo);
                }
            }
        }

        @Override
        public void onRequestSuccess(PurchaseOptionsCore priceInfoCore) {
            // Only a response with a non-null data body is classified into items.
            if (priceInfoCore != null && priceInfoCore.getData() != null) {
                final PurchaseOptionsInfo priceInfo = priceInfoCore.getData();
                classifySingleIssuePriceItem(priceInfo);
                if (isMagazine() || isNewsPaper()) {
                    requestSubscriptionIssues();
                } else {
                    if (jobFinishListener != null) {
                        jobFinishListener.onResult(mListPriceItemInfo);
                    }
                }
            } else {
                // With an empty body, magazines and newspapers start the subscription request and
                // also report the list as it stands now, so the listener is called here and again
                // when that request completes.
                if (isMagazine() || isNewsPaper()) {
                    requestSubscriptionIssues();
                    if (jobFinishListener != null) {
                        jobFinishListener.onResult(mListPriceItemInfo);
                    }
                }
            }
        }
    };

    /**
     * Private so that instances come only from Builder.build, which passes the Builder's own
     * ContentInfo as the second argument.
     */
    private PurchaseOptionsServiceManager(Builder builder, final ContentInfo priceDialogInfo) {
        this.priceDialogInfo = priceDialogInfo;
        this.context = builder.context;
        this.spiceManager = builder.spiceManager;
        // TextUtils.isEmpty treats both null and "" as empty; for example a price issue code of ""
        // makes the request use the issue code instead.
        if (!TextUtils.isEmpty(priceDialogInfo.getPriceIssueCode())) {
            issueCodeToRequestPrice = priceDialogInfo.getPriceIssueCode();
        } else {
            issueCodeToRequestPrice = priceDialogInfo.getIssueCode();
        }
        // The availability check uses the plain issue code, not the price code. The getter chain
        // dereferences session, account and profile, so it needs a signed-in session.
        ableToOpen = LibraryDownloadUtils.getLibraryUtils().isContentAvailable(context, priceDialogInfo.getContentType().getIntValue(), priceDialogInfo.getIssueCode(), UserManager.getInstance().getSession().getAccount().getProfile().getUserId());
    }

    /**
     * Entry point; stores the listener first because the network callbacks report through the
     * field rather than through this parameter.
     */
    public void requestPurchaseOptions(com.arasthel.asyncjob.AsyncJob.AsyncResultAction<List<PurchaseItem>> listener) {
        jobFinishListener = listener;
        if (ableToOpen) {
            // The already-bought entry is always first in the list, ahead of any subscription
            // items appended later.
            mListPriceItemInfo.add(getAlreadyBuyPriceItem());
            if (isMagazine() || isNewsPaper()) {
                requestSubscriptionIssues();
            } else {
                // Here the result is delivered synchronously on the calling thread, with no
                // request made.
                listener.onResult(mListPriceItemInfo);
            }
        } else {
            // Content that cannot be opened yet goes to the network; the result arrives later
            // through mSingleIssueRequestListener.
            requestSingleIssues(mSingleIssueRequestListener);
        }
    }

    private void requestSingleIssues(final RequestListener<PurchaseOptionsCore> listener) {
        // Picks the endpoint by content type in this order: newspaper or magazine (which also
        // sends the magazine code), audio, SkillLane, and books for everything else. All of them
        // send the storage folder name and the account access token.
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest priceTagRequest = isNewsPaper() || isMagazine() ? AlacarteClientService.INSTANCE.getPurchaseApi().requestGetMagazinePurchaseOptions(priceDialogInfo.getMagazineCode(), issueCodeToRequestPrice, StorageManager.folderName, UserManager.getInstance().getSession().getAccount().getAccessToken()) :
                isAudio() ? AlacarteClientService.INSTANCE.getPurchaseApi().requestGetAudioBookPurchaseOptions(issueCodeToRequestPrice, StorageManager.folderName, UserManager.getInstance().getSession().getAccount().getAccessToken()) :
                        isSkillLane() ? AlacarteClientService.INSTANCE.getPurchaseApi().requestGetSkillanePurchaseOptions(issueCodeToRequestPrice, StorageManager.folderName, UserManager.getInstance().getSession().getAccount().getAccessToken()) :
                                AlacarteClientService.INSTANCE.getPurchaseApi().requestGetBookPurchaseOptions(issueCodeToRequestPrice, StorageManager.folderName, UserManager.getInstance().getSession().getAccount().getAccessToken());
        // RoboSpice runs the request and delivers the outcome to the given listener.
        spiceManager.execute(priceTagRequest, listener);
    }

    /**
     * Subscription options are keyed by magazine code alone; the issue code is not sent. Both
     * outcomes end by reporting the list.
     */
    private void requestSubscriptionIssues() {
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest priceTagRequest = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetMagazineSubscriptionOptions(priceDialogInfo.getMagazineCode(), StorageManager.folderName, UserManager.getInstance().getSession().getAccount().getAccessToken());
        spiceManager.execute(priceTagRequest, new RequestListener<PurchaseSubscriptionOptionsCore>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Same toast rule as the single-issue failure: only an Activity context shows it.
                if (context instanceof Activity) {
                    DialogUtils.showToast((Activity) context, spiceException.getMessage(), Toast.LENGTH_LONG);
                }
                if (jobFinishListener != null) {
                    jobFinishListener.onResult(mListPriceItemInfo);
                }
            }

            @Override
            public void onRequestSuccess(PurchaseSubscriptionOptionsCore priceInfoCore) {
                // A null response or data body adds nothing, but the listener is still called
                // below.
                if (priceInfoCore != null && priceInfoCore.getData() != null) {
                    final PurchaseSubscriptionOptionsInfo priceInfo = priceInfoCore.getData();
                    classifySubscriptionPriceItem(priceInfo);
                }
                if (jobFinishListener != null) {
                    jobFinishListener.onResult(mListPriceItemInfo);
                }
            }
        });
    }

    /**
     * Appends single-issue items in this order: other payment channels, then free or sandbox, then
     * Google. Every item gets false as its fourth argument, which marks it as not a subscription.
     */
    private void classifySingleIssuePriceItem(final PurchaseOptionsInfo priceInfo) {
        if (priceInfo.getListOthersPurchaseInfos() != null && !priceInfo.getListOthersPurchaseInfos().isEmpty()) {
            for (final OthersPurchaseInfo othersPurchaseInfo : priceInfo.getListOthersPurchaseInfos()) {
                final OthersPurchaseItem othersPurchaseItem = new OthersPurchaseItem(priceDialogInfo.getAuthor(), othersPurchaseInfo, issueCodeToRequestPrice, false, priceDialogInfo.getContentType());
                mListPriceItemInfo.add(othersPurchaseItem);
            }
        }
        // A free option excludes the sandbox option, so at most one of the two is added.
        if (priceInfo.getFreePurchaseInfo() != null) {
            mListPriceItemInfo.add(new FreePurchaseItem(priceDialogInfo.getAuthor(), priceInfo.getFreePurchaseInfo(), issueCodeToRequestPrice, false, priceDialogInfo.getContentType()));
        } else {
            // Sandbox prices are shown only to test accounts, and only when the response carries
            // one.
            if ((UserManager.getInstance().getSession().getAccount().isTestUser() || UserManager.getInstance().getSession().getAccount().isTestUser()) && priceInfo.getSandboxPurchaseInfo() != null) {
                mListPriceItemInfo.add(new SandboxPurchaseItem(priceDialogInfo.getAuthor(), priceInfo.getSandboxPurchaseInfo(), issueCodeToRequestPrice, false, priceDialogInfo.getContentType()));
            }
        }

        boolean isBuyableAsGoogleOnePrice = priceInfo.getGoogleOnePrice() != null;
        boolean isBuyableAsGooglePurchasePrice = priceInfo.getGooglePurchaseInfo() != null;
        // Users with the show-all flag, and test users, get both Google prices. Other users get
        // just one, with the one-price preferred; for example, when both are present a normal user
        // sees only the one-price item.
        if (UserManager.getInstance().getSession().getAccount().getProfile().isShowAllGooglePrices() || UserManager.getInstance().getSession().getAccount().isTestUser()) {
            if (isBuyableAsGoogleOnePrice) {
                GooglePurchaseInfo googleSubsInfo = priceInfo.getGoogleOnePrice();
                // The fifth argument is true for the one-price item and false for the
                // purchase-price item, which is how the two Google items differ.
                GooglePurchaseItem googlePurchaseItem = new GooglePurchaseItem(priceDialogInfo.getAuthor(), googleSubsInfo, issueCodeToRequestPrice, false, true, priceDialogInfo.getContentType());
                mListPriceItemInfo.add(googlePurchaseItem);
            }
            if (isBuyableAsGooglePurchasePrice) {
                GooglePurchaseInfo googleNonSubsInfo = priceInfo.getGooglePurchaseInfo();
                GooglePurchaseItem googlePurchaseItem = new GooglePurchaseItem(priceDialogInfo.getAuthor(), googleNonSubsInfo, issueCodeToRequestPrice, false, false, priceDialogInfo.getContentType());
                mListPriceItemInfo.add(googlePurchaseItem);
            }
        } else {
            if (isBuyableAsGoogleOnePrice) {
                GooglePurchaseInfo googleSubsInfo = priceInfo.getGoogleOnePrice();
                GooglePurchaseItem googlePurchaseItem = new GooglePurchaseItem(priceDialogInfo.getAuthor(), googleSubsInfo, issueCodeToRequestPrice, false, true, priceDialogInfo.getContentType());
                mListPriceItemInfo.add(googlePurchaseItem);
            } else if (isBuyableAsGooglePurchasePrice) {
                GooglePurchaseInfo googleNonSubsInfo = priceInfo.getGooglePurchaseInfo();
                GooglePurchaseItem googlePurchaseItem = new GooglePurchaseItem(priceDialogInfo.getAuthor(), googleNonSubsInfo, issueCodeToRequestPrice, false, false, priceDialogInfo.getContentType());
                mListPriceItemInfo.add(googlePurchaseItem);
            }
        }
    }

    /**
     * Mirrors the single-issue classification, but iterates over lists and passes true as the
     * fourth argument so every item is marked as a subscription.
     */
    private void classifySubscriptionPriceItem(final PurchaseSubscriptionOptionsInfo priceInfo) {
        // classifying subscription
        if (priceInfo.getListOthersPurchaseInfos() != null && !priceInfo.getListOthersPurchaseInfos().isEmpty()) {
            for (final OthersPurchaseInfo subscriptionInfo : priceInfo.getListOthersPurchaseInfos()) {
                final OthersPurchaseItem subscriptionItem = new OthersPurchaseItem(priceDialogInfo.getAuthor(), subscriptionInfo, issueCodeToRequestPrice, true, priceDialogInfo.getContentType());
                mListPriceItemInfo.add(subscriptionItem);

                // sandbox item with the same issue amount, for sandbox users and testers
                if ((UserManager.getInstance().getSession().getAccount().isTestUser() || UserManager.getInstance().getSession().getAccount().isTestUser()) && priceInfo.getListSandboxPurchaseInfos() != null && !priceInfo.getListSandboxPurchaseInfos().isEmpty()) {
                    for (final SandboxPurchaseInfo sandboxPurchaseInfo : priceInfo.getListSandboxPurchaseInfos()) {
                        // Pairs each other-channel plan with the first sandbox plan that has the
                        // same issue amount, placed right after it. For example, plans of 3 and 6
                        // issues with sandbox entries for 6 and 3 produce: other 3, sandbox 3,
                        // other 6, sandbox 6. A plan with no match gets no sandbox entry.
                        if (subscriptionInfo.getIssueAmount() == sandboxPurchaseInfo.getIssueAmount()) {
                            mListPriceItemInfo.add(new SandboxPurchaseItem(priceDialogInfo.getAuthor(), sandboxPurchaseInfo, issueCodeToRequestPrice, true, priceDialogInfo.getContentType()));
                            break;
                        }
                    }
                }
            }
        }
        // All free subscription entries are added, whether or not sandbox entries were added.
        if (priceInfo.getListFreePurchaseInfos() != null && !priceInfo.getListFreePurchaseInfos().isEmpty()) {
            for (final FreePurchaseInfo freePurchaseInfo : priceInfo.getListFreePurchaseInfos()) {
                mListPriceItemInfo.add(new FreePurchaseItem(priceDialogInfo.getAuthor(), freePurchaseInfo, issueCodeToRequestPrice, true, priceDialogInfo.getContentType()));
            }
        }

        // Subscription responses carry lists of Google prices, where single-issue responses carry single objects.
        final boolean isBuyableAsGoogleOnePrice = !CollectionUtils.isEmpty(priceInfo.getListGoogleOnePrice());
        // Spring's CollectionUtils.isEmpty is true for both null and empty lists, so a missing
        // list counts as not buyable.
        final boolean isBuyableAsGooglePurchasePrice = !CollectionUtils.isEmpty(priceInfo.getListGooglePurchaseInfos());

        // Same visibility rule as for single issues: show-all or test users get both lists, while
        // others get the one-price list or, if it is empty, the purchase list.
        if (UserManager.getInstance().getSession().getAccount().getProfile().isShowAllGooglePrices() || UserManager.getInstance().getSession().getAccount().isTestUser()) {
            if (isBuyableAsGoogleOnePrice) {
                for (final GooglePurchaseInfo googleSubsInfo : priceInfo.getListGoogleOnePrice()) {
                    // Unlike the single-issue case, the fifth argument is false for items from
                    // both Google lists here.
                    final GooglePurchaseItem googlePurchaseItem = new GooglePurchaseItem(priceDialogInfo.getAuthor(), googleSubsInfo, issueCodeToRequestPrice, true, false, priceDialogInfo.getContentType());
                    mListPriceItemInfo.add(googlePurchaseItem);
                }
            }
            if (isBuyableAsGooglePurchasePrice) {
                for (final GooglePurchaseInfo googleNonSubsInfo : priceInfo.getListGooglePurchaseInfos()) {
                    final GooglePurchaseItem googlePurchaseItem = new GooglePurchaseItem(priceDialogInfo.getAuthor(), googleNonSubsInfo, issueCodeToRequestPrice, true, false, priceDialogInfo.getContentType());
                    mListPriceItemInfo.add(googlePurchaseItem);
                }
            }
        } else {
            if (isBuyableAsGoogleOnePrice) {
                for (final GooglePurchaseInfo googleSubsInfo : priceInfo.getListGoogleOnePrice()) {
                    final GooglePurchaseItem googlePurchaseItem = new GooglePurchaseItem(priceDialogInfo.getAuthor(), googleSubsInfo, issueCodeToRequestPrice, true, false, priceDialogInfo.getContentType());
                    mListPriceItemInfo.add(googlePurchaseItem);
                }
            } else if (isBuyableAsGooglePurchasePrice) {
                for (final GooglePurchaseInfo googleNonSubsInfo : priceInfo.getListGooglePurchaseInfos()) {
                    final GooglePurchaseItem googlePurchaseItem = new GooglePurchaseItem(priceDialogInfo.getAuthor(), googleNonSubsInfo, issueCodeToRequestPrice, true, false, priceDialogInfo.getContentType());
                    mListPriceItemInfo.add(googlePurchaseItem);
                }
            }
        }
    }

    /**
     * Builds a placeholder row for content already owned. It has price 0, an issue count of 1,
     * type CUSTOM_ALREADYBUY and the already-bought label, with empty purchase code and method and
     * a null image and tax info, so it carries nothing to buy with.
     */
    private PurchaseItem getAlreadyBuyPriceItem() {
        return new PurchaseItem() {
            @Override
            public String getTextPromotion() {
                // For example, an issue named "May" shows as "Single Issue(May)".
                return "Single Issue(" + priceDialogInfo.getIssueName() + ")";
            }

            @Override
            public List<Integer> getImageResources() {
                return Collections.emptyList();
            }

            @Override
            public String getCurrencyString() {
                return "";
            }

            @Override
            public float getPrice() {
                return 0;
            }

            @Override
            public int getIssueCount() {
                return 1;
            }

            @Override
            public boolean isSubscriptionIssues() {
                return false;
            }

            @Override
            public String getPriceText() {
                // Resolves the label through the MelnevexConfig singleton's context, not the
                // Context given to the Builder.
                return MelnevexConfig.getInstance().getContext().getString(R.string.already_bought);
            }

            @Override
            public PriceItemType getPriceItemType() {
                return PriceItemType.CUSTOM_ALREADYBUY;
            }

            @Override
            public taxIncludeInfo gettaxIncludeInfo() {
                return null;
            }

            @Override
            public List<OthersLocalPaymentChannelInfo> getLocalPaymentInfos() {
                // Returns a fresh empty list on each call, so callers may modify it without
                // affecting later calls.
                return new ArrayList<>();
            }

            @Override
            public String getIssueCode() {
                // Reports the plain issue code even when requests used the price issue code.
                return priceDialogInfo.getIssueCode();
            }

            @Override
            public String getPurchaseCode() {
                return "";
            }

            @Override
            public String getPurchaseMethod() {
                return "";
            }

            @Override
            public String getImageUrl() {
                return null;
            }

            @Override
            public String getTitle() {
                return "";
            }

            @Override
            public String getAuthor() {
                return priceDialogInfo.getAuthor();
            }

            @Override
            public ContentType getContentType() {
                return priceDialogInfo.getContentType();
            }
        };
    }

    /**
     * Content type checks compare enum constants by identity; a null content type matches none of
     * them and falls through to the book endpoint.
     */
    private boolean isNewsPaper() {
        return priceDialogInfo.getContentType() == ContentType.NEWSPAPER;
    }

    private boolean isMagazine() {
        return priceDialogInfo.getContentType() == ContentType.MAGAZINE;
    }

    private boolean isAudio() {
        return priceDialogInfo.getContentType() == ContentType.AUDIO;
    }

    private boolean isSkillLane() {
        return priceDialogInfo.getContentType() == ContentType.SKILLLANE;
    }

    /**
     * Holds the three values every instance needs; build creates a new manager each time it is
     * called.
     */
    public static class Builder {
        private final Context context;
        private final SpiceManager spiceManager;
        private final ContentInfo priceDialogInfo;

        public Builder(final Context context, final SpiceManager spiceManager, final ContentInfo priceDialogInfo) {
            this.context = context;
            this.spiceManager = spiceManager;
            this.priceDialogInfo = priceDialogInfo;
        }

        public PurchaseOptionsServiceManager build() {
            return new PurchaseOptionsServiceManager(this, priceDialogInfo);
        }
    }
}
