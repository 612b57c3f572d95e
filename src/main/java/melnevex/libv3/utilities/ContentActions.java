/*
 * Runs one requested action on a book, magazine issue, magazine or audio item: wishlist add or
 * remove, sharing, purchase, preview, or opening. The action is chosen by the action code given at
 * construction. Public load methods fetch item details through a RoboSpice SpiceManager. Each
 * success handler hides the shared loading dialog and passes the result to a dispatch method,
 * which branches on actionType and calls the matching wishlist, share, purchase or open helper. An
 * issue load chains into a magazine load, and the waitingForIssue flag and cached magazineResult
 * decide whether the action targets the fetched issue or the magazine's latest issue. Separate
 * wishlist-status methods write their answer into an ActionMenu, and every callback reports back
 * through toasts, dialogs or intents on the one activity.
 */
package melnevex.libv3.utilities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.appconfig.AppConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.analytic.AnalyticEvents;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioAccessResponse;
import melnevex.lib.ookbeeme.service.audio.AudioBookDetail;
import melnevex.lib.ookbeeme.service.audio.AudioBookDetailResponse;
import melnevex.lib.ookbeeme.service.audio.BannerListResponse;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.Result;
import melnevex.lib.request.UserSession;
import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.libv3.R;
import melnevex.libv3.StoreActionListener;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.BookRequestResult;
import melnevex.libv3.service.shop.MagazineIssueRequestResult;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.ObIsUerWishRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.test.AutoDownloadHelper;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MagazinePreviewDialog;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.dialog.OpeningDialog;
import melnevex.libv3.ui.base.dialog.PromptDialog;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.v4.dialog.PurchaseFlow2;
import melnevex.libv3.ui.v4.item.info.BookInfoAdapter;

import org.springframework.util.CollectionUtils;

/**
 * Each instance carries one action code and one content type. The fields below are shared by every
 * request callback, so flows that overlap on one instance read and overwrite the same state.
 */
public class ContentActions {
    /**
     * Holds the issue list from the last loadMagazineIssue success. dispatchMagazineAction acts on
     * its first element, so this must be filled before that dispatch runs.
     */
    private List<BookInfo> bookInfos;
    /**
     * The last id passed to loadMagazine, stored before its request starts.
     */
    private String magazineId;
    private String pageTitle;

    /**
     * Receives the share data fetched by loadAudioThen. It is called only on success, so the
     * caller hears nothing when that request fails.
     */
    public interface ShareDataCallback {
        void onShareDataReady(BannerListResponse shareData);
    }

    /**
     * onWishlistRemoved comes from wishlistCallback and removeFromWishlist, and only when
     * actionType is 4. onWishlistAdded comes only from the audio addToWishlist path, and only when
     * actionType is 3.
     */
    public interface WishlistListener {
        void onWishlistRemoved();

        void onWishlistAdded();
    }

    private WidgetInfo widgetInfo;

    /**
     * Cached magazine lookup, set by openMagazineWithBooks, openBookWithWarning and
     * setMagazineResult. While it is non-null, loadMagazineIssue acts on it instead of requesting
     * the magazine again.
     */
    private MagazineRequestResult magazineResult = null;

    private WishlistListener wishlistListener;
    /**
     * May stay null; every place that notifies the listener checks for null first.
     */
    public void setWishlistListener(WishlistListener listener){wishlistListener = listener;}

    /**
     * Default manager, started by the two-argument constructor. The four-argument constructor
     * replaces it with the caller's instance.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Shared result handler for the book and magazine wishlist calls made through the app storage.
     * The toast text and listener call depend on the current actionType.
     */
    private UserSession.AccountListener<UserWishListInfo> wishlistCallback = new UserSession.AccountListener<UserWishListInfo>() {
        @Override
        public void onResult(Result<UserWishListInfo> result) {
            // A successful call refreshes the follow tracking first and then reports to the user.
            if (result.isSuccess()) {
                FollowManager.getInstance().trackUnfollowEvent();
                // Only action 4 notifies the listener. For action 3 this book and magazine path
                // never calls onWishlistAdded.
                if (wishlistListener != null && actionType == 4)
                    wishlistListener.onWishlistRemoved();
                // The label is empty for any code other than 3 or 4, so such calls toast just
                // Success.
                String action = "";
                if (actionType == 3)
                    action = "Add Wishlist ";
                else if (actionType == 4)
                    action = "Remove Wishlist ";
                // When the server message is exactly Success, the label is joined with it; for
                // example, action 4 gives Remove Wishlist Success. Any other message is shown as
                // the server sent it.
                if (result.getData().getMessage().equals("Success"))
                    Toast.makeText(activity, action + "Success", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(activity, result.getData().getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                // A failed call shows a fixed connection message and notifies no listener.
                Toast.makeText(activity, "Connect to service not success.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Handed to preview dialogs and used by the purchase flow. Only onShowDialog does anything: it
     * opens a PromptDialog on the activity's fragment manager. Every other callback has an empty
     * body.
     */
    private StoreActionListener actionListener = new StoreActionListener() {
        @Override
        public void onShowDialog() {
            PromptDialog.newInstance().show(activity.getSupportFragmentManager(), "");
        }

        @Override
        public void onRefresh() {}

        @Override
        public void onPageSelected(int position) {}

        @Override
        public void onItemMoved(int from, int to) {}

        @Override
        public void onBookClick(View view, String code, String name, int position) {}

        @Override
        public void onSearch(String query) {}

        @Override
        public void onOpenCategory(String code, String name, int position) {}

        @Override
        public void onOpenLink(String url, boolean external) {}

        @Override
        public void onBookSelected(BookInfo info, int position) {}

        @Override
        public void onWidgetSelected(WidgetInfo info, int position) {}

        @Override
        public void onLoadMore() {}

        @Override
        public void onMagazineClick(View view, String code, String name, int position) {}

        @Override
        public void onOpenCart() {}

        @Override
        public void onIssueClick(View view, String code, String name, int position) {}

        @Override
        public void onOpenWishlist() {}

        @Override
        public void onNovelClick(View view, String code, String name, int position) {}

        @Override
        public void onOpenLibrary() {}

        @Override
        public void onAudioClick(View view, String code, String name, int position) {}

        @Override
        public void onOpenSettings() {}

        @Override
        public void onBannerClick(View view, String code, String name, int position) {}

        @Override
        public void onOpenProfile() {}

        @Override
        public void onPromotionClick(View view, String code, String name, int position) {}

        @Override
        public void onOpenNotifications() {}

        @Override
        public void onPublisherClick(View view, String code, String name, int position) {}

        @Override
        public void onOpenHelp() {}

        @Override
        public void onOpenShop() {}

        @Override
        public void onPurchaseCompleted() {}

        @Override
        public void onPurchaseCanceled() {}

        @Override
        public void onDownloadStarted() {}

        @Override
        public void onDownloadFinished() {}

        @Override
        public void onReadStarted() {}

        @Override
        public void onReadFinished() {}

        @Override
        public void onShareClicked() {}

        @Override
        public void onRateClicked() {}

        @Override
        public void onCommentClicked() {}

        @Override
        public void onCloseClicked() {}
    };

    /**
     * Used for toasts, dialogs, intents and resources. The sample dialog's positive handler
     * replaces it with FragmentTabs.activity when it is null or finishing.
     */
    private FragmentActivity activity;
    /**
     * Compared with ContentType int values. BOOK and NOVEL read the book wishlist flag, and BOOK
     * opens samples as magazine type 1. The value is also passed to ShareHelper, the purchase
     * adapter and preview dialogs.
     */
    private int contentType;
    // Action codes: 0 open after login check, 2 nothing, 3 add to wishlist, 4 remove from wishlist,
    // 5 purchase, 6 preview, 7 Facebook share, 8 Twitter share, 9 and 10 other shares, 13 open, 15 LINE share
    private int actionType;
    /**
     * One dialog shared by the book, issue and magazine loads. An issue load that chains into
     * loadMagazine shows it a second time and hides it once, on the magazine success.
     */
    private MessageDialogHelper loadingDialog;

    /**
     * actionType keeps its default 0 here, so a book lookup runs the login-checked path. The
     * default SpiceManager is started against the activity before any request.
     */
    public ContentActions(FragmentActivity activity, int contentType) {
        this.activity = activity;
        this.contentType = contentType;
        spiceManager.start(activity);
        ensureLoadingDialog();
    }

    /**
     * Uses the caller's SpiceManager and does not start it, so that manager's lifecycle stays with
     * the caller.
     */
    public ContentActions(FragmentActivity activity, int contentType, int actionType, SpiceManager spiceManager) {
        this.spiceManager = spiceManager;
        this.activity = activity;
        this.contentType = contentType;
        this.actionType = actionType;
        ensureLoadingDialog();
    }

    /**
     * Creates the loading dialog once. Both constructors call it, so every load method can show
     * and hide it without a null check.
     */
    private void ensureLoadingDialog() {
        if (loadingDialog == null)
            loadingDialog = new MessageDialogHelper(activity);
    }

    /**
     * Fetches book details for a code and dispatches on actionType. The result list goes to
     * dispatchBookAction without a size check, so it must hold at least one book; use
     * loadBookInfoChecked when it may be empty.
     */
    public void loadBookInfo(String bookCode) {
        // Wishlist codes 3 and 4 run without the spinner and end with only a toast; the success
        // handler still calls hide.
        if( (actionType != 3) &&
                (actionType != 4) ) loadingDialog.show(false, activity.getString(R.string.loading));
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest bookRequest = ObServiceContext.getInstance().requestBookInfos(bookCode);

        // The cache key is the prefix plus the code, for example "key_v3_melnevex_page_detial" +
        // "B123". Book, issue and magazine lookups all use this prefix. So a book code and a
        // magazine id with the same text share one cache entry.
        spiceManager.execute(bookRequest, "key_v3_melnevex_page_detial" + bookCode, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS,
                new RequestListener<BookRequestResult>() {
                    @Override
                    public void onRequestSuccess(final BookRequestResult result) {

                        loadingDialog.hide();
                        dispatchBookAction(result);
                    }

                    // On failure the loading dialog is hidden and the user is told.
                    @Override
                    public void onRequestFailure(final SpiceException spiceException) {
                        loadingDialog.hide();
                        Toast.makeText(activity, "Connect to service not success.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Same request and cache entry as loadBookInfo. A null result or an empty list hides the
     * dialog and returns without dispatching.
     */
    public void loadBookInfoChecked(String bookCode) {
        if( (actionType != 3) &&
                (actionType != 4) ) loadingDialog.show(false, activity.getString(R.string.loading));
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest bookRequest = ObServiceContext.getInstance().requestBookInfos(bookCode);

        spiceManager.execute(bookRequest, "key_v3_melnevex_page_detial" + bookCode, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS,
                new RequestListener<BookRequestResult>() {
                    @Override
                    public void onRequestSuccess(final BookRequestResult result) {

                        loadingDialog.hide();
                        // This guard keeps the get(0) calls in dispatchBookAction from ever seeing
                        // an empty list.
                        if( result == null || CollectionUtils.isEmpty(result.getResult()))  return;
                        dispatchBookAction(result);
                    }

                    @Override
                    public void onRequestFailure(final SpiceException spiceException) {
                        loadingDialog.hide();
                        Toast.makeText(activity, "Connect to service not success.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Starts the issue-then-magazine chain. Setting the flag first tells loadMagazine's success
     * handler that an issue list will be waiting in bookInfos.
     */
    public void loadMagazineIssue(String issueCode) {
        waitingForIssue = true;
        if( (actionType != 3) &&
                (actionType != 4) ) loadingDialog.show(false, activity.getString(R.string.loading));
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMagazineIssueInfo(issueCode);
        spiceManager.execute(request, "key_v3_melnevex_page_detial" + issueCode, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS,
                new RequestListener<MagazineIssueRequestResult>() {
                    @Override
                    public void onRequestSuccess(final MagazineIssueRequestResult result) {
                        // Stored before the empty check, so dispatchMagazineAction can later read
                        // the issue list from the field.
                        bookInfos = result.getResult();
                        // The first issue's head code is the magazine to fetch. An empty issue
                        // list hides the dialog and runs no action.
                        if (CollectionUtils.isEmpty(result.getResult())) {
                            waitingForIssue = false;
                            loadingDialog.hide();
                            return;
                        }
                        // With no cached magazine, the chain continues in loadMagazine, which
                        // hides the dialog and dispatches. With a cached magazine, the dispatch
                        // happens here and no second request is made.
                        if(magazineResult == null) loadMagazine(result.getResult().get(0).getHeadCode());
                        else {
                            loadingDialog.hide();
                            // The flag was set at the start of this call, so this branch normally
                            // acts on the fetched issue. The latest-issue path runs only if
                            // another callback on this instance, such as checkMagazineWishlist,
                            // cleared the flag first.
                            if (waitingForIssue) {
                                waitingForIssue = false;
                                dispatchMagazineAction(magazineResult);
                            } else {
                                dispatchLatestIssueAction(magazineResult);
                            }
                        }
                    }
                    @Override
                    public void onRequestFailure(final SpiceException spiceException) {

                    }
                });
    }

    /**
     * True between loadMagazineIssue and the magazine dispatch. It chooses between issue-list and
     * latest-issue actions, and whichever success handler reads it first clears it.
     */
    private boolean waitingForIssue;
    /**
     * Fetches a magazine by id. Called directly, the flag is false and the action targets the
     * magazine's latest issue. Reached from loadMagazineIssue, it targets the fetched issue: for
     * example, loadMagazineIssue("I9") gets issue I9 with head code M2, then loadMagazine("M2")
     * runs dispatchMagazineAction on I9.
     */
    public void loadMagazine(String magazineId) {
        this.magazineId = magazineId;
        if( (actionType != 3) &&
            (actionType != 4) ) loadingDialog.show(false, activity.getString(R.string.loading));
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMagazineInfo(magazineId);
        spiceManager.execute(request, "key_v3_melnevex_page_detial" + magazineId, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS,
                new RequestListener<MagazineRequestResult>() {
                    @Override
                    public void onRequestSuccess(final MagazineRequestResult result) {
                        // Hides the dialog whether this call showed it or loadMagazineIssue did
                        // before it.
                        loadingDialog.hide();
                        // The flag decides the target: the issue list from loadMagazineIssue, or
                        // the latest issue named inside this magazine result.
                        if (waitingForIssue) {
                            waitingForIssue = false;
                            dispatchMagazineAction(result);
                        } else {
                            dispatchLatestIssueAction(result);
                        }
                    }
                    @Override
                    public void onRequestFailure(final SpiceException spiceException){

                    }
                });
    }

    /**
     * Runs a share action on a BookInfo the caller already holds, without any request. Only codes
     * 7 to 10 act; code 15 and every non-share code do nothing here.
     */
    public void performBookAction(BookInfo info){
        if( actionType == 7)
            shareBookToFacebook(info);
        else if( actionType == 8)
            shareBookToTwitter(info);
        else if( actionType == 9)
            shareBookByEmail(info);
        else if( actionType == 10)
            shareBookBySms(info);
    }

    /**
     * Acts on the first issue from loadMagazineIssue, held in bookInfos, while result is only
     * cached for the purchase and preview paths. Codes 0 and 13 have no branch here, so they do
     * nothing for magazines.
     */
    private void dispatchMagazineAction(MagazineRequestResult result) {
        if(actionType == 6)
            openBookWithWarning(result, bookInfos.get(0));
        else if( actionType == 2) {
            // nothing to do for this action
        }
        else if( actionType == 3)
            addMagazineToWishlist(bookInfos.get(0).getCode());
        else if( actionType == 4)
            removeMagazineFromWishlist(bookInfos.get(0).getCode());
        else if( actionType == 5)
                openMagazineWithBooks(result, bookInfos);
        else if( actionType == 7)
            shareBookToFacebook(bookInfos.get(0));
        else if( actionType == 8)
            shareBookToTwitter(bookInfos.get(0));
        else if( actionType == 9)
            shareBookByEmail(bookInfos.get(0));
        else if( actionType == 10)
            shareBookBySms(bookInfos.get(0));
        else if( actionType == 15)
            shareBookToLine(bookInfos.get(0));
    }

    /**
     * Handles the same codes as dispatchMagazineAction, but the target is the latest issue of the
     * first magazine in the result, so no issue list is needed. The result must hold at least one
     * magazine.
     */
    private void dispatchLatestIssueAction(MagazineRequestResult result) {
        if(actionType == 6)
            openBookWithWarning(result, result.getResult().get(0).getLatestIssueInfo());
        else if( actionType == 2) {
            // nothing to do for this action
        }
        else if( actionType == 3)
            addMagazineToWishlist(result.getResult().get(0).getLatestIssueInfo().getCode());
        else if( actionType == 4)
            removeMagazineFromWishlist(result.getResult().get(0).getLatestIssueInfo().getCode());
        else if( actionType == 5) {
            // Wraps the latest issue in a one-element list because openMagazineWithBooks opens the
            // first element of whatever list it gets.
            List<BookInfo> latestIssues = new ArrayList<>();
            latestIssues.add(result.getResult().get(0).getLatestIssueInfo());
            openMagazineWithBooks(result, latestIssues);
        }
        else if( actionType == 7)
            shareBookToFacebook(result.getResult().get(0).getLatestIssueInfo());
        else if( actionType == 8)
            shareBookToTwitter(result.getResult().get(0).getLatestIssueInfo());
        else if( actionType == 9)
            shareBookByEmail(result.getResult().get(0).getLatestIssueInfo());
        else if( actionType == 10)
            shareBookBySms(result.getResult().get(0).getLatestIssueInfo());
        else if( actionType == 15)
            shareBookToLine(result.getResult().get(0).getLatestIssueInfo());
    }

    /**
     * Every branch uses the first book of the result. Code 0 goes through the login check and ends
     * at the sample dialog, while code 13 opens the book directly with no login check. Code 6 has
     * no branch for books, so a preview request on a book does nothing.
     */
    private void dispatchBookAction(BookRequestResult result) {
        if(actionType == 0 ){
            requireLoginForBook(result);
        } else if( actionType == 2) {
            // nothing to do for this action
        } else if( actionType == 3)
            addBookToWishlist(result.getResult().get(0).getCode());
        else if( actionType == 4)
            removeBookFromWishlist(result.getResult().get(0).getCode());
        else if( actionType == 5)
            openFirstBook(result);
        else if( actionType == 7)
            shareBookToFacebook(result.getResult().get(0));
        else if( actionType == 8)
            shareBookToTwitter(result.getResult().get(0));
        else if( actionType == 9)
            shareBookByEmail(result.getResult().get(0));
        else if( actionType == 10)
            shareBookBySms(result.getResult().get(0));
        else if( actionType == 15)
            shareBookToLine(result.getResult().get(0));
        else if( actionType == 13)
            handleBookResult(result.getResult().get(0));
    }

    /**
     * Audio items support only the wishlist and share codes: 0, 2 and 5 do nothing, and 6 and 13
     * fall through every branch. The wishlist branches turn the numeric audio id into a string and
     * route it through the URL parsers.
     */
    private void dispatchAudioAction(AudioBookDetailResponse response){
        if( actionType == 0 || actionType == 2 || actionType == 5)
            { }
        else if( actionType == 3 ){
            // An audio id of 42 becomes "42". It has no slash, so the split gives one segment and
            // the parser reads 42 back.
            addWishlistFromUrl("" + response.getData().getAudioId());
        } else
        if( actionType == 4)
            removeWishlistFromUrl("" + response.getData().getAudioId());

    else if( actionType == 7)
        shareAudioToFacebook(response.getData());
     else
    if( actionType == 8)
        shareAudioToTwitter(response.getData());
    else
    if( actionType == 9)
        shareAudioPlain(response.getData());
        else if( actionType == 10)
            shareAudioDefault(response.getData());
        else if( actionType == 15)
            shareAudioToLine(response.getData());
    }

    /**
     * Takes the last path segment as the audio id. For example, ".../audio/42" ends in "42" and
     * gives id 42. String.split drops trailing empty strings, so ".../audio/42/" also gives 42. A
     * non-numeric last segment throws NumberFormatException before any request.
     */
    public void addWishlistFromUrl(String url) {
        String[] urlArray =url.split("/");
        int size = urlArray.length -1;
        String audioId = url.split("/")[size];
        addToWishlist(Integer.parseInt(audioId));

    }

    /**
     * Needs a logged-in session, because the token and user id are read from the current account
     * before the request is built. On a true value the toast reads Add Wishlist Success, and for
     * action 3 the listener hears onWishlistAdded. A false value shows the connection failure
     * text.
     */
    public void addToWishlist(final int audioId) {
        String sessionId = UserManager.getInstance().getSession().getAccount().getToken().getAccessToken();
        int userId = UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest syncBookRequest = UserManager.getInstance().getRestClient().getPurchaseService()
                .addToWishlist(sessionId, 2, userId, StorageManager.folderName, audioId);
        spiceManager.execute(syncBookRequest, new RequestListener<AudioAccessResponse>() {

                    @Override
                    public void onRequestSuccess(final AudioAccessResponse response) {

                        String message = "Connect to service not success.";
                        if (response.getData().getValue()) {
                            FollowManager.getInstance().trackUnfollowEvent();
                            message = "Add Wishlist Success";
                            if(wishlistListener !=null && actionType == 3 )
                            wishlistListener.onWishlistAdded();
                        }
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onRequestFailure(final SpiceException spiceException) {

                    }
                });
    }

    /**
     * Same last-segment parsing as addWishlistFromUrl, then removeFromWishlist with the parsed id.
     */
    public void removeWishlistFromUrl(String url) {
        String[] urlArray =url.split("/");
        int size = urlArray.length -1;
        String audioId = url.split("/")[size];
        removeFromWishlist(Integer.parseInt(audioId));
    }

    /**
     * Mirrors addToWishlist on the purchase service and needs the same logged-in session. Success
     * is read from the status flag, and only action 4 also notifies onWishlistRemoved.
     */
    public void removeFromWishlist(final int audioId) {
        String sessionId = UserManager.getInstance().getSession().getAccount().getToken().getAccessToken();
        int userId = UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest syncBookRequest = UserManager.getInstance().getRestClient().getPurchaseService()
                .removeFromWishlist(sessionId, 2, userId, StorageManager.folderName, audioId);
        spiceManager.execute(syncBookRequest, new RequestListener<StatusResponse>() {

            @Override
            public void onRequestSuccess(final StatusResponse response) {

                String message = "Connect to service not success.";
                if (response.getData().isSuccess()) {
                    FollowManager.getInstance().trackUnfollowEvent();
                    message = "Remove Wishlist Success";
                    if(wishlistListener !=null && actionType == 4 )
                        wishlistListener.onWishlistRemoved();
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestFailure(final SpiceException spiceException) {

            }
        });
    }

    /**
     * The result is reported through
     * wishlistCallback. The dispatch methods call it for action 3.
     */
    public void addBookToWishlist(String bookCode) {
        // The toast label depends on actionType, so a call made while the code is not 3 shows only
        // Success, without the Add prefix.
        AppSession.getInstance().getStorage().submitWishBook(activity, wishlistCallback, bookCode);
    }

    /**
     * The dispatch methods call it for
     * action 4.
     */
    public void removeBookFromWishlist(String issueCode) {
        // Reported through the same wishlistCallback; only with action 4 set does it also notify
        // onWishlistRemoved.
        AppSession.getInstance().getStorage().removeWishBook(activity, wishlistCallback, issueCode);
    }

    /**
     * It is used for action 3.
     */
    public void addMagazineToWishlist(String magazineCode) {
        // Goes through the same wishlistCallback as the book calls, so the toast and listener
        // rules are the same.
        AppSession.getInstance().getStorage().submitWishMagazine(activity, wishlistCallback, magazineCode);
    }

    /**
     * It is used for action 4.
     */
    public void removeMagazineFromWishlist(String magazineCode) {
        AppSession.getInstance().getStorage().removeWishMagazine(activity, wishlistCallback, magazineCode);
    }

    /**
     * Direct code lookup that delegates to checkWishlistStatus. It is also the fallback for URLs
     * that are neither issue nor magazine links.
     */
    public void checkWishlistByCode(String code, ActionMenu actionMenu) {
        checkWishlistStatus(code, actionMenu);
    }

    /**
     * Resolves a magazine id to a code before checking the wishlist. A null menu returns before
     * any request.
     */
    private void checkMagazineWishlist(String magazineId, final ActionMenu actionMenu) {
        if (actionMenu == null) return;
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest bookRequest = ObServiceContext.getInstance().requestMagazineInfo(magazineId);

        // Uses the same cache key as loadMagazine, so a magazine fetched earlier under that id can
        // be served from the RoboSpice cache.
        spiceManager.execute(bookRequest, "key_v3_melnevex_page_detial" + magazineId, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS,
                new RequestListener<MagazineRequestResult>() {
                    @Override
                    public void onRequestSuccess(final MagazineRequestResult result) {
                        // Hides the shared dialog even though this path never shows it.
                        loadingDialog.hide();
                        String bookCode = null;
                        // When an issue chain has set the flag, the magazine's own code is
                        // checked; otherwise the latest issue's code is checked. The flag is
                        // cleared either way.
                        if(waitingForIssue) {
                            waitingForIssue = false;
                            if(result == null ||
                                    result.getResult() == null ||
                                    result.getResult().size() == 0 ||
                                    result.getResult().get(0).getCode() == null) bookCode = null;
                            else bookCode = result.getResult().get(0).getCode();
                        } else {
                            if(result == null ||
                                    result.getResult() == null ||
                                    result.getResult().size() == 0 ||
                                    result.getResult().get(0).getLatestIssueInfo() == null ||
                                    result.getResult().get(0).getLatestIssueInfo().getCode() == null) bookCode = null;
                            else bookCode = result.getResult().get(0).getLatestIssueInfo().getCode();

                        }
                        // If any level above is null, bookCode stays null, no status request is
                        // sent, and the menu is left as it was.
                        if(bookCode != null)
                        checkWishlistStatus(bookCode, actionMenu);

                    }

                    @Override
                    public void onRequestFailure(final SpiceException spiceException) {

                    }
                });
    }
    /**
     * Example: "x/issue?id=77" sets isIssue, cuts the URL down to "77" and checks that as a code.
     * "x/magazine?id=M5" sends "M5" to checkMagazineWishlist. Without "?id=" the whole URL is
     * passed on as the code.
     */
    public void checkWishlistByUrl(String url, ActionMenu actionMenu) {

        boolean isIssue = false;
        boolean isMagazine = false;
        if (url.contains("issue?id="))   isIssue = true;
        if (url.contains("magazine?id="))   isMagazine = true;
        if (url.contains("?id="))
        url = url.substring(url.indexOf("?id=")+4, url.length());
        if (isIssue) checkWishlistByCode(url, actionMenu);
        else if (isMagazine) checkMagazineWishlist(url, actionMenu);
        else checkWishlistByCode(url, actionMenu);
    }


    /**
     * Asks the shop service whether the current user has the code on their wishlist under the
     * current content type. No cache key is given, so every call makes a fresh request.
     */
    public void checkWishlistStatus(String code, final ActionMenu actionMenu) {
        if (actionMenu == null) return;
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetIsUserWishInfo(contentType, code);
        spiceManager.execute(request, new RequestListener<ObIsUerWishRequestResult>() {
            @Override
            public void onRequestSuccess(final ObIsUerWishRequestResult result) {
                // Book and novel answers arrive in the book field; every other content type reads
                // the magazine field.
                if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue())
                    actionMenu.setLoadingState(result.getResultBook());
                else
                    actionMenu.setLoadingState(result.getResultMagazine());
            }
            @Override
            public void onRequestFailure(final SpiceException spiceException) {
            }
        });
    }

    /**
     * Checks the wishlist through the purchase service and reads the session token and user id
     * like addToWishlist, so a logged-in account is needed. The returned boolean goes straight
     * into the menu's loading state.
     */
    public void updateWishlistState(final String bookCode, final ActionMenu actionMenu) {
        if (actionMenu == null) return;
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest checkWishlistRequest;
        final String sessionId = UserManager.getInstance().getSession().getAccount().getToken().getAccessToken();
        int userId = UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
        checkWishlistRequest = UserManager.getInstance().getRestClient().getPurchaseService()
                    .getWishlistStatus(sessionId, 2, userId, StorageManager.folderName, bookCode);
        spiceManager.execute(checkWishlistRequest, new RequestListener<AudioAccessResponse>() {

                    @Override
                    public void onRequestSuccess(final AudioAccessResponse response) {
                            actionMenu.setLoadingState(response.getData().getValue());
                    }

                    @Override
                    public void onRequestFailure(final SpiceException spiceException) {

                    }
                });
    }

    /**
     * Requests share data for the audio id in the URL's last segment. It uses the same cache key
     * as the audio share methods, so their later requests for that id can be answered from this
     * entry. The listener itself takes no action.
     */
    public void loadAudioShare(final String url) {
            String[] urlArray =url.split("/");
        int size = urlArray.length -1;

        String audioId = url.split("/")[size];
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest bookRequest =
        UserManager.getInstance().getRestClient().getShelfService().getShareAudio(audioId, StorageManager.folderName);

        spiceManager.execute(bookRequest, "key_v3_melnevex_audio_share_detial" + audioId, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS,
                new RequestListener<BannerListResponse>() {
                    @Override
                    public void onRequestSuccess(final BannerListResponse result) {

                    }

                    @Override
                    public void onRequestFailure(final SpiceException spiceException) {

                    }
                });
    }

    private void requireLoginForBook(BookRequestResult result) {

        if (UserManager.getInstance().getSession().isRegistered() == false) {
            Toast.makeText(activity, "Please Login", Toast.LENGTH_SHORT).show();
            ScreenHolder.getInstance().getScreen().setLoading(false);
        }
         else {
            handleBookResult(result);
        }
    }

    /**
     * Used for action 7.
     */
    private void shareBookToFacebook(BookInfo info) {
       // ShareHelper receives the item code, its head code and the content type, and builds the
       // share content itself.
       new ShareHelper(activity, info.getCode(), info.getHeadCode(), contentType).shareByFacebook();
    }

    /**
     * Fetches the share description, then sends it as plain text to the app package set on the
     * intent.
     */
    public void shareAudioToFacebook(AudioBookDetail response) {
        String audioId = response.getAudioId() +"";

        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest bookRequest =
                UserManager.getInstance().getRestClient().getShelfService().getShareAudio(audioId, StorageManager.folderName);

        spiceManager.execute(bookRequest, "key_v3_melnevex_audio_share_detial" + audioId, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS,
                new RequestListener<BannerListResponse>() {
                    @Override
                    public void onRequestSuccess(final BannerListResponse result) {

                        String sort_msg = (result.getData().getDescription());
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_TEXT, sort_msg);
                        share.setType("text/plain");
                        share.setPackage("com.facebook.katana");
                        // If that app is not installed, ActivityNotFoundException leads to the web
                        // sharer in a browser, with the description appended to the URL as it is.
                        try {
                            activity.startActivity(share);
                        } catch (ActivityNotFoundException e) {
                            String url = "http://www.facebook.com/sharer.php?u="
                                    + sort_msg;
                            Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            activity.startActivity(intentBrowser);
                        }

                    }

                    @Override
                    public void onRequestFailure(final SpiceException spiceException) {

                    }
                });
    }

    /**
     * Shows its own dialog rather than the shared one and executes without a cache key, so the
     * share data is always requested anew. The callback runs only on success; a failure just hides
     * the dialog.
     */
    private void loadAudioThen(AudioBookDetail response, final ShareDataCallback callback) {
        final MessageDialogHelper dialog = new MessageDialogHelper(activity);
        dialog.show(false, "Loading Please wait...");

        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest bookRequest =
                UserManager.getInstance().getRestClient().getShelfService().getShareAudio(response.getAudioId() +"", StorageManager.folderName);

        spiceManager.execute(bookRequest, new RequestListener<BannerListResponse>() {
                    @Override
                    public void onRequestSuccess(final BannerListResponse result) {
                        dialog.hide();
                        callback.onShareDataReady(result);
                    }

                    @Override
                    public void onRequestFailure(final SpiceException spiceException) {
                        dialog.hide();
                    }
                });

    }

    /**
     * Sends the description as both title and text to the app package set on the intent. If that
     * app is missing, it falls back to a web intent URL.
     */
    private void shareAudioToTwitter(AudioBookDetail audioBookDetail) {
        String audioId = audioBookDetail.getAudioId() +"";

        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest bookRequest =
                UserManager.getInstance().getRestClient().getShelfService().getShareAudio(audioId, StorageManager.folderName);

        spiceManager.execute(bookRequest, "key_v3_melnevex_audio_share_detial" + audioId, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS,
                new RequestListener<BannerListResponse>() {
                    @Override
                    public void onRequestSuccess(final BannerListResponse result) {

                        String sort_msg = "" + result.getData().getDescription();
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra("android.intent.extra.TITLE", sort_msg);
                        share.putExtra("android.intent.extra.TEXT", sort_msg);
                        share.setType("text/plain");
                        share.setPackage("com.twitter.android");

                        Intent intent = null;
                        try {
                            activity.startActivity(share);
                        } catch (ActivityNotFoundException e) {
                            try {
                                // The description is URL-encoded into both the text and t
                                // parameters. UTF-8 is a charset every Java platform supports, so
                                // the encoding exception does not occur in practice and intent is
                                // set before the startActivity below.
                                String tweetUrl = "https://twitter.com/intent/tweet?text="
                                        + URLEncoder.encode(sort_msg, "UTF-8")
                                        + "&t="
                                        + URLEncoder.encode(((String.valueOf(sort_msg))),
                                        "UTF-8");
                                intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(tweetUrl));
                            } catch (UnsupportedEncodingException ex) {
                                ex.printStackTrace();
                            }

                            activity.startActivity(intent);
                        }

                    }

                    @Override
                    public void onRequestFailure(final SpiceException spiceException) {

                    }
                });
    }

    /**
     * Action 9. A plain ACTION_SEND with title and description and no package, so Android resolves
     * any app that handles text/plain.
     */
    private void shareAudioPlain(AudioBookDetail audioBookDetail) {

        String audioId = audioBookDetail.getAudioId() +"";

        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest bookRequest =
                UserManager.getInstance().getRestClient().getShelfService().getShareAudio(audioId, StorageManager.folderName);

        spiceManager.execute(bookRequest, "key_v3_melnevex_audio_share_detial" + audioId, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS,
                new RequestListener<BannerListResponse>() {
                    @Override
                    public void onRequestSuccess(final BannerListResponse result) {

                                           Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TITLE, result.getData() .getTitle());
                        sendIntent.putExtra(Intent.EXTRA_TEXT, result.getData() .getDescription());
                        activity.startActivity(sendIntent);


                    }

                    @Override
                    public void onRequestFailure(final SpiceException spiceException) {

                    }
                });

    }

    /**
     * Action 10. Builds the same intent as shareAudioPlain from the same cached share data.
     */
    private void shareAudioDefault(AudioBookDetail audioBookDetail) {

        String audioId = audioBookDetail.getAudioId() +"";

        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest bookRequest =
                UserManager.getInstance().getRestClient().getShelfService().getShareAudio(audioId, StorageManager.folderName);

        spiceManager.execute(bookRequest, "key_v3_melnevex_audio_share_detial" + audioId, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS,
                new RequestListener<BannerListResponse>() {
                    @Override
                    public void onRequestSuccess(final BannerListResponse result) {

                        Intent sendIntent = new Intent(Intent
                                .ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TITLE, result.getData() .getTitle());
                        sendIntent.putExtra(Intent.EXTRA_TEXT, result.getData() .getDescription());
                        activity.startActivity(sendIntent);

                    }

                    @Override
                    public void onRequestFailure(final SpiceException spiceException) {

                    }
                });



    }

    /**
     * Action 15. Sends the title and description to the package set on the intent. If that app is
     * missing, an alert whose OK button does nothing asks the user to install it.
     */
    private void shareAudioToLine(AudioBookDetail response) {
        String audioId = response.getAudioId() +"";
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest bookRequest =
                UserManager.getInstance().getRestClient().getShelfService().getShareAudio(audioId, StorageManager.folderName);

        spiceManager.execute(bookRequest, "key_v3_melnevex_audio_share_detial" + audioId, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS,
                new RequestListener<BannerListResponse>() {
                    @Override
                    public void onRequestSuccess(final BannerListResponse result) {

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TITLE, result.getData() .getTitle());
                        shareIntent.putExtra(Intent.EXTRA_TEXT, result.getData() .getDescription());
                        shareIntent.setPackage("jp.naver.line.android");
                        try {
                            activity.startActivity(shareIntent);
                        } catch (ActivityNotFoundException e) {
                            DialogHelper.showAlertDialog(activity,
                                    false, "You don't have Line application!",
                                    "Please install some application Line..", "OK", "", true, false, new DialogHelper.PositiveClickListener() {
                                        @Override
                                        public void clickPositive() {

                                        }
                                    }, null);
                        }
                    }

                    @Override
                    public void onRequestFailure(final SpiceException spiceException) {

                    }
                });

    }

    /**
     * Used for action 8.
     */
    private void shareBookToTwitter(BookInfo info) {
           new ShareHelper(activity, info.getCode(), info.getHeadCode(), contentType).shareByTwitter();
    }

    /**
     * Used for action 9.
     */
    private void shareBookByEmail(BookInfo info) {
        new ShareHelper(activity, info.getCode(), info.getHeadCode(), contentType).shareByEmail();
    }

    /**
     * Used for action 10.
     */
    private void shareBookBySms(BookInfo info){
        new ShareHelper(activity, info.getCode(), info.getHeadCode(), contentType).shareBySms();
    }

    /**
     * Used for action 15.
     */
    private void shareBookToLine(BookInfo info) {
        new ShareHelper(activity, info.getCode(), info.getHeadCode(), contentType).shareByLine();
    }

    /**
     * Caches the magazine so a later loadMagazineIssue on this instance skips the magazine
     * request. It then runs the purchase flow for the first book only; the rest of the list is
     * ignored.
     */
    private void openMagazineWithBooks(final MagazineRequestResult result, final List<BookInfo> bookInfoList) {
        magazineResult = result;
        openFirstBook(bookInfoList.get(0));
    }

    /**
     * The purchase entry for code 5 on a book lookup, using the first book of the result.
     */
    private void openFirstBook(BookRequestResult result) {
        openFirstBook(result.getResult().get(0));
    }

    /**
     * Wraps the book in a BookInfoAdapter typed by the parsed content type and shows the purchase
     * options. Completion is forwarded to actionListener.
     */
    private void openFirstBook(final BookInfo info) {
        BookInfoAdapter bookInfo =
                new BookInfoAdapter(info, ContentType.parseType(contentType));
        PurchaseFlow2 purchaseFlow2 = new PurchaseFlow2(bookInfo, activity, spiceManager) {
            @Override
            public void onPurchaseComplete() {
                actionListener.onPurchaseCompleted();
            }
        };
        purchaseFlow2.showOptions(activity.getSupportFragmentManager());
    }


    /**
     * The code 13 path: opens the book straight away in an OpeningDialog. It first marks the info
     * as type 1 and as coming from an action point, then passes the mature flag through. The local
     * dialog hides the loadingDialog field inside this method.
     */
    private void handleBookResult(final BookInfo info) {

        OpeningDialog loadingDialog = new OpeningDialog(activity);
        loadingDialog.setCanceledOnTouchOutside(false);
        info.setMagazineType(1);
        info.setIsFromActionPoint(true);
        loadingDialog.openContent(activity, info, info.isMatureContent());
    }

    /**
     * Pre-seeds the cache so that loadMagazineIssue dispatches on the fetched issue without
     * requesting the magazine.
     */
    public void setMagazineResult(MagazineRequestResult magazineResult) {
        this.magazineResult = magazineResult;
    }

    /**
     * The code 0 path after the login check shows the sample dialog rather than opening the book.
     */
    private void handleBookResult(BookRequestResult result) {
        showSampleDialog(result.getResult());
    }

    /**
     * Builds a sample issue from the first book, logs it, and asks AutoDownloadHelper to save it.
     * The dialog appears only when that save returns true; otherwise a toast says no sample is
     * available. The list must be non-empty, and FragmentTabs.activity must be set, because the
     * resources come from it.
     */
    public void showSampleDialog(List<BookInfo> bookList) {
        Resources resources = FragmentTabs.activity.getResources();
        final BookInfo bookInfo = bookList.get(0);
        final MagazineIssueInfo issueInfo = toMagazineIssueInfo(bookInfo);
        trackBookView(bookInfo);
        // isMarker switches the middle button between the reading text and the download text, and
        // the same flag picks the click behaviour below.
        String middleButton = bookInfo.isMarker() ? resources.getString(R.string.someone_reading) :
                resources.getString(R.string.download);
        if (AutoDownloadHelper.saveIssueSample(MelnevexConfig.getInstance().getContext(), issueInfo))
            DialogHelper.showAlertDialog(
                    activity,
                    true,
                    resources.getString(R.string.premium_buy_item),
                    bookInfo.getMagazineName() +"\n"+
                            resources.getString(R.string.instorage_use),
                    middleButton,
                    resources.getString(R.string.close),
                    true,
                    true,
                    new DialogHelper.PositiveClickListener() {
                        @Override
                        public void clickPositive() {
                            // A marked book only switches the current screen into its loading
                            // state; an unmarked book opens the saved sample.
                            if (bookInfo.isMarker()) {
                                ScreenHolder.getInstance().getScreen().setLoading(true);
                            } else {
                                OpeningDialog loadingDialog = new OpeningDialog(activity);
                                loadingDialog.setCanceledOnTouchOutside(false);
                                // Books open as type 1 and every other content type as type 0,
                                // overriding the type 1 set by toMagazineIssueInfo.
                                if (contentType == ContentType.BOOK.getIntValue())
                                    issueInfo.setMagazineType(1);
                                else
                                    issueInfo.setMagazineType(0);
                                // Falls back to the static FragmentTabs activity when this one is
                                // null or finishing by the time the button is pressed.
                                if (activity == null || activity.isFinishing())
                                    activity = FragmentTabs.activity;
                                loadingDialog.openContent(activity, issueInfo, bookInfo.isMatureContent());
                            }
                        }
                    }, null);
        else
            DialogUtils.showToast(activity, "Get sample not available for this book", 1);
    }

    /**
     * Logs the sample request with the book's names and codes. The cast needs an
     * ObAppCompatActivity, and any exception, including a failed cast, is swallowed, so logging
     * never stops the sample dialog.
     */
    private void trackBookView(BookInfo bookInfo) {
        try {
            (((ObAppCompatActivity) activity)).getTracker()
                    .logGetSample(bookInfo.getMagazineName(),
                            bookInfo.getIssueName(),
                            bookInfo.getHeadCode(),
                            "Book",
                            bookInfo.getIssueCode());
        } catch (Exception e) {
        }
    }

    /**
     * Copies the fields the sample download needs from the book into a new issue record marked as
     * a sample of type 1. The issue code comes from the book's code, not from getIssueCode.
     */
    private MagazineIssueInfo toMagazineIssueInfo(BookInfo bookInfo) {
        MagazineIssueInfo infoAdapter = new MagazineIssueInfo();
        infoAdapter.setCoverUrl(bookInfo.getCoverUrl());
        infoAdapter.setAuthor(bookInfo.getAuthor());
        infoAdapter.setMagazineIssueCode(bookInfo.getCode());
        infoAdapter.setMagazineName(bookInfo.getMagazineName());
        infoAdapter.setMagazineType(1);
        infoAdapter.setIssueName(bookInfo.getIssueName());
        infoAdapter.setHeadCode(bookInfo.getHeadCode());
        infoAdapter.setIsEpubFormat(bookInfo.isEpubFormat());
        infoAdapter.setSample(true);

        // The issue date is parsed from a fixed literal. A parse failure leaves the date unset
        // rather than stopping the conversion.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");

        try{
            infoAdapter.setIssueDate(df.parse("2014/01/01"));
        }catch(Exception ex){
        }
        return infoAdapter;
    }

    /**
     * Caches the magazine result in the same way as the purchase path. Mature content goes through
     * the warning dialog. When the user has turned warnings off, mature content opens the preview
     * directly.
     */
    private void openBookWithWarning(final MagazineRequestResult result, final BookInfo bookInfos) {
        magazineResult = result;
        if (bookInfos.isMatureContent()) {
            if (ApplicationSetting.isShowContentWarning(activity)) {
                Resources resources = activity.getResources();
                DialogHelper.showWarningDialog(activity, true,
                        resources.getString(R.string.warning_header),
                        resources.getString(R.string.warning_title),
                        resources.getString(R.string.accept),
                        resources.getString(R.string.decline_and_see), new DialogHelper.AcceptWarningListener() {
                            @Override
                            public void onAccept(boolean isCheckBox) {
                                // A ticked checkbox turns the warning off for later calls before
                                // the preview opens.
                                if (isCheckBox)
                                    ApplicationSetting.setShowContentWarning(activity, false);
                                MagazinePreviewDialog preview =
                                        new MagazinePreviewDialog(activity, bookInfos, activity.getSupportFragmentManager(), contentType);
                                // The preview reports back through actionListener, whose only
                                // active callback shows the PromptDialog.
                                preview.setListener(actionListener);
                                preview.show(activity.getSupportFragmentManager(), "");
                            }
                        }, new DialogHelper.DeclineWarningListener() {
                            @Override
                            public void onDecline(boolean isCheckBox) {
                                // Declining shows no preview. The checkbox is honoured the same
                                // way, and the decline is published as an analytics event.
                                if (isCheckBox) ApplicationSetting.setShowContentWarning(activity, false);
                                AnalyticEvents.getInstance().publish(
                                        new AnalyticsEvent(AnalyticsEvent.CONTENT_WARNING_DECLINED, null));
                            }
                        });
            } else {
                MagazinePreviewDialog preview =
                        new MagazinePreviewDialog(activity, bookInfos, activity.getSupportFragmentManager(), contentType);
                preview.setListener(actionListener);
                preview.show(activity.getSupportFragmentManager(), "");
            }
        } else {
            // Content that is not mature opens the preview with no warning setting consulted.
            MagazinePreviewDialog preview =
                    new MagazinePreviewDialog(activity, bookInfos, activity.getSupportFragmentManager(), contentType);
            preview.setListener(actionListener);
            preview.show(activity.getSupportFragmentManager(), "");
        }
    }



    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    /**
     * Fetches audio details for a request URL, cached under the audio page prefix plus the URL,
     * and passes them to dispatchAudioAction. It hides the shared dialog but never shows it, and a
     * failure leaves no message.
     */
    public void loadAudioWidget(String requestUrl) {
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest audioRequest =  ObServiceContext.getInstance().requestAudioWidgetDetail(requestUrl);

        spiceManager.execute(audioRequest,
                "key_v3_melnevex_audio_page_detial" + requestUrl, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS,
                new RequestListener<AudioBookDetailResponse>() {
                    @Override
                    public void onRequestSuccess(final AudioBookDetailResponse result) {
                        loadingDialog.hide();

                        dispatchAudioAction(result);
                    }

                    @Override
                    public void onRequestFailure(final SpiceException spiceException) {
                    }
                });
    }

}
