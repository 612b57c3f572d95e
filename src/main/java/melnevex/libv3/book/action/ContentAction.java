/*
 * Dispatches user actions on a ContentItem to routing, wishlist, purchase, sharing and
 * library-opening code. Callers get an ActionBuilder from newBuilder with a spice manager and host
 * activity, and each listener callback picks its path from the item's ContentType, content id and
 * link URL. Magazines without a content id, and all newspapers, first go through
 * resolveLatestIssueCode, which fetches the magazine and passes its latest issue code on to the
 * wishlist or wish-state step. Results arrive through asynchronous callbacks that hide loading
 * dialogs and show toasts on the host activity. The wishlistAdding flag is state shared between
 * the wishlist calls and their common result callback.
 */
package melnevex.libv3.book.action;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.arasthel.asyncjob.AsyncJob.AsyncResultAction;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioAccessResponse;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.Result;
import melnevex.lib.request.UserSession;
import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.lib.ui.listener.BooleanCallback;
import melnevex.lib.v3.audio.ObAudioUtil;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.R;
import melnevex.libv3.older.PurchaseFlow;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.BookRequestResult;
import melnevex.libv3.service.shop.MagazineIssueRequestResult;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.skillane.model.DetailSkillLaneRequestResultServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.dialog.OpeningDialog;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.feature.ContentItem;
import melnevex.libv3.ui.v4.dialog.PurchaseFlow2;
import melnevex.libv3.ui.v4.item.info.FeatureInfoAdapter;
import melnevex.libv3.ui.v4.item.info.SkillLaneInfoAdapter;
import melnevex.libv3.utilities.ContentActions;
import melnevex.libv3.utilities.DeepLinkRouter2;
import melnevex.libv3.utilities.DeepLinkRouter;
import melnevex.libv3.utilities.FollowManager;
import melnevex.libv3.utilities.ShareHelper;

import org.springframework.util.CollectionUtils;

/**
 * Holds the host activity and spice manager taken from an ActionBuilder; the constructor is
 * private, so instances can only be created by code inside this class.
 */
public class ContentAction {

    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    private ContentItem item;
    private Activity activity;
    private SpiceManager spiceManager;

    private ContentAction(ActionBuilder builder) {
        this.activity = builder.hostActivity;
        this.spiceManager = builder.apiService;
    }

    /**
     * Source retention means the compiler drops this annotation, so it is never visible at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentActionSource {
    }

    /**
     * Static entry point; the returned builder keeps the spice manager for requests and the
     * activity for dialogs, toasts and navigation.
     */
    public static ActionBuilder newBuilder(ErrorHandlingSpiceManager apiService, FragmentActivity activity) {
        return new ActionBuilder(apiService, activity);
    }

    /**
     * Every listener method works against the activity and apiService given at construction and
     * gets a fresh BookActionHelper for each call through getShopRequest, so no helper state
     * carries over between actions.
     */
    public static class ActionBuilder implements BookActionListener {

        private ErrorHandlingSpiceManager apiService;
        private FragmentActivity hostActivity;
        /**
         * Set to true just before an add-to-wishlist request and to false before a removal.
         * wishlistCallback reads it only when the result arrives, so if two requests overlap, the
         * toast label follows the most recent call.
         */
        private boolean wishlistAdding;
        /**
         * Shared result handler for wishlist add and remove. On success it records an unfollow
         * event. It then shows "Add Wishlist Success" or "Remove Wishlist Success" when the server
         * message is exactly "Success", and the server message itself otherwise. A failed result
         * shows a fixed connection toast. Example: with wishlistAdding true and message "Success",
         * the toast reads "Add Wishlist Success".
         */
        private UserSession.AccountListener<UserWishListInfo> wishlistCallback = new UserSession.AccountListener<UserWishListInfo>() {
            @Override
            public void onResult(Result<UserWishListInfo> result) {
                if (result.isSuccess()) {
                    FollowManager.getInstance().trackUnfollowEvent();
                    // The trailing space keeps the prefix apart from the appended "Success".
                    String type = wishlistAdding ? "Add Wishlist " : "Remove Wishlist ";
                    if (result.getData().getMessage().equals("Success")) {
                        Toast.makeText(hostActivity, type + "Success", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(hostActivity, result.getData().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(hostActivity, "Connect to service not success.", Toast.LENGTH_SHORT).show();
                }
            }
        };
        /**
         * Passed to the audio download and play calls in place of wishlistCallback; it shows fixed
         * toasts and does not read wishlistAdding.
         */
        private ContentActions.WishlistListener wishlistToastListener = new ContentActions.WishlistListener() {
            @Override
            public void onWishlistRemoved() {
                Toast.makeText(hostActivity, "Remove Wishlist Success", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWishlistAdded() {
                Toast.makeText(hostActivity, "Add Wishlist Success", Toast.LENGTH_SHORT).show();
            }
        };

        private ActionBuilder(ErrorHandlingSpiceManager spiceManager, FragmentActivity activity) {
            apiService = spiceManager;
            hostActivity = activity;
        }

        /**
         * Builds a helper for the item's content type on every call, so a branch that calls it
         * twice, such as showBookDetail, works with two separate helpers.
         */
        private BookActionHelper getShopRequest(ContentItem item) {
            return BookActionHelper.create(apiService, hostActivity, item.getContentType());
        }

        @Override
        public void trackAnalytics(String category, String action, String url, int value) {
            if (hostActivity instanceof ObAppCompatActivity) {
                ObAppCompatActivity activity = (ObAppCompatActivity) hostActivity;
            }
            DeepLinkRouter.handleUri(url, hostActivity);
        }

        @Override
        public void showWidget(ContentItem item, String sourceReference) {
            showWidget(item, sourceReference, null, 0);
        }

        @Override
        public void showWidget(ContentItem item, String sourceReference, WidgetInfoServiceV4 widgetInfo, int targetId) {
            if (isShopItem(item.getContentType(), item.getLinkUrl())) {
                DeepLinkRouter.navigate(hostActivity, 801, item.getLinkUrl(), sourceReference, item.getContentType().getIntValue(), item.isMatureContent());
            } else if (item.getContentType() == ContentType.AUDIO) {
                AudioBookInfo widget = new AudioBookInfo();
                widget.setLinkUrl("/app/" + StorageManager.folderName + "/audio/" + item.getContentId());
                new DeepLinkRouter2(hostActivity, apiService).openAudioBook(widget, sourceReference);
            } else if (!TextUtils.isEmpty(item.getContentId())) {
                // Example: a BOOK with id "123" gives "<appTag>://shop/<book path>/issue?id=123",
                // while a NOVEL gives "" and navigation is skipped.
                String return_result = buildShopUrl(item.getContentType(), item.getContentId());
                if (!TextUtils.isEmpty(return_result)) {
                    WidgetInfo widget = new WidgetInfo();
                    widget.setLinkUrl(return_result);
                    widget.setIsMatureContent(item.isMatureContent());
                    DeepLinkRouter2.openLinkWithSublist(return_result, sourceReference, null, targetId, hostActivity, apiService, item.getContentType().getIntValue(), item.isMatureContent());
                }
            }
        }

        @Override
        public void showMessage(ContentItem item, String sourceReference) {
            if (isShopItem(item.getContentType(), item.getLinkUrl())) {
                DeepLinkRouter.navigate(hostActivity, 802, item.getLinkUrl(), sourceReference, item.getContentType().getIntValue(), false);
            } else {
                String deeplink = item.getLinkUrl();
                if (!isNavigateUri(item.getLinkUrl())) {
                    deeplink = "bookapp.reader://widget/magazine/list?id=" + item.getContentId();
                }
                DeepLinkRouter2.openLinkWithSublist(deeplink, sourceReference, null, 0, hostActivity, apiService, item.getContentType().getIntValue(), false);
            }
        }

        @Override
        public void showBookDetail(ContentItem item) {
            final MessageDialogHelper dialog = new MessageDialogHelper(hostActivity);
            dialog.show(true, hostActivity.getString(R.string.loading_message));
            getShopRequest(item).loadBookInfo(item.getContentId(), new AsyncResultAction<BookRequestResult>() {
                @Override
                public void onResult(BookRequestResult bookRequestResult) {
                    onBookResult(bookRequestResult);
                }

                public void onBookResult(BookRequestResult bookRequestResult) {
                    dialog.hide();
                    if (bookRequestResult != null && !CollectionUtils.isEmpty(bookRequestResult.getResult())) {
                        BookInfo book = bookRequestResult.getResult().get(0);

                        getShopRequest(item).showSample(book);
                    }
                }
            });
        }

        @Override
        public void hideDetail(final ContentItem item) {
            if ((TextUtils.isEmpty(item.getContentId()) && item.getContentType() == ContentType.MAGAZINE) || item.getContentType() == ContentType.NEWSPAPER) {
                resolveLatestIssueCode(item, true, new AsyncResultAction<String>() {
                    @Override
                    public void onResult(String s) {
                        onIssueCode(s);
                    }

                    public void onIssueCode(String value) {
                        if (!TextUtils.isEmpty(value)) {
                            wishlistAdding = true;
                            getShopRequest(item).addToWishList(value, item.getContentType(), wishlistCallback);
                        }
                    }
                });
            } else if (item.getContentType() == ContentType.AUDIO) {
                // Integer.parseInt throws NumberFormatException when the content id is not a
                // decimal integer, and the same holds for the other audio branches.
                getShopRequest(item).downloadAudio(Integer.parseInt(item.getContentId()), wishlistToastListener);
            } else {
                wishlistAdding = true;
                getShopRequest(item).addToWishList(item.getContentId(), item.getContentType(), wishlistCallback);
            }
        }

        @Override
        public void showPage(final ContentItem item, int page) {
            if ((TextUtils.isEmpty(item.getContentId()) && item.getContentType() == ContentType.MAGAZINE) || item.getContentType() == ContentType.NEWSPAPER) {
                resolveLatestIssueCode(item, true, new AsyncResultAction<String>() {
                    @Override
                    public void onResult(String s) {
                        onIssueCode(s);
                    }

                    public void onIssueCode(String value) {
                        if (!TextUtils.isEmpty(value)) {
                            wishlistAdding = false;
                            getShopRequest(item).removeFromWishList(value, item.getContentType(), wishlistCallback);
                        }
                    }
                });

                // Do Remove Wishlist
            } else if (item.getContentType() == ContentType.AUDIO) {
                getShopRequest(item).playAudio(Integer.parseInt(item.getContentId()), wishlistToastListener);
            } else {
                wishlistAdding = false;
                getShopRequest(item).removeFromWishList(item.getContentId(), item.getContentType(), wishlistCallback);
            }
        }

        @Override
        public void showPageOrWish(final ContentItem item, final ActionMenu menu) {
            if (item.getContentType() == ContentType.NOVEL || item.getContentType() == ContentType.DISNEYBOOK) {
                // nothing is loaded for these content types
            } else if ((TextUtils.isEmpty(item.getContentId()) && item.getContentType() == ContentType.MAGAZINE) || item.getContentType() == ContentType.NEWSPAPER) {
                resolveLatestIssueCode(item, false, new AsyncResultAction<String>() {
                    @Override
                    public void onResult(String s) {
                        onIssueCode(s);
                    }

                    public void onIssueCode(String issueCode) {
                        if (!TextUtils.isEmpty(issueCode)) {
                            getShopRequest(item).loadWishState(issueCode, menu);
                        }
                    }
                });
            } else if (item.getContentType() == ContentType.AUDIO) {
                // On success the response value is passed to menu.setLoadingState. A failure
                // leaves the menu in whatever state it already had.
                getShopRequest(item).loadAudioItems(Integer.parseInt(item.getContentId()), new RequestListener<AudioAccessResponse>() {
                    @Override
                    public void onRequestSuccess(AudioAccessResponse msg) {
                        onAudioResponse(msg);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {

                    }

                    public void onAudioResponse(AudioAccessResponse msg) {
                        menu.setLoadingState(msg.getData().getValue());

                    }
                });
            } else {
                getShopRequest(item).loadWishState(item.getContentId(), menu);
            }
        }

        @Override
        public void onBack(ContentItem item) {
            if (!UserManager.getInstance().getSession().isRegistered()) {
                Toast.makeText(hostActivity, hostActivity.getString(R.string.login_required), Toast.LENGTH_SHORT).show();
                ScreenHolder.getInstance().getScreen().setLoading(false);
            } else {
                if (item.getContentType() == ContentType.SKILLLANE) {
                    final MessageDialogHelper dialog = new MessageDialogHelper(hostActivity);
                    dialog.show(true, hostActivity.getString(R.string.loading_message));
                    BaseMelnevexRequest request = AlacarteClientService.INSTANCE.getShopApi().requestSkillLaneDetail(item.getLinkUrl());
                    apiService.execute(request, new RequestListener<DetailSkillLaneRequestResultServiceV4>() {
                        @Override
                        public void onRequestSuccess(DetailSkillLaneRequestResultServiceV4 msg) {
                            onSkillLaneResult(msg);
                        }

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            // The dialog is hidden on failure too, so it does not stay on screen;
                            // no purchase options are shown.
                            dialog.hide();
                        }

                        public void onSkillLaneResult(DetailSkillLaneRequestResultServiceV4 result) {
                            dialog.hide();
                            PurchaseFlow2 flow = new PurchaseFlow2(new SkillLaneInfoAdapter(result.getData()), hostActivity, apiService) {
                                @Override
                                public void onPurchaseComplete() {
                                }
                            };

                            flow.showOptions(hostActivity.getSupportFragmentManager());
                        }
                    });
                } else {
                    PurchaseFlow2 flow = new PurchaseFlow2(new FeatureInfoAdapter(item), hostActivity, apiService) {
                        @Override
                        public void onPurchaseComplete() {
                        }
                    };
                    flow.showOptions(hostActivity.getSupportFragmentManager());
                }
            }
        }

        @Override
        public void refreshView(final ContentItem item) {
            final MessageDialogHelper dialog = new MessageDialogHelper(hostActivity);
            dialog.show(true, hostActivity.getString(R.string.loading_message));
            BookActionHelper.create(apiService, hostActivity, item.getContentType()).loadMagazineIssue(item.getContentId(), new AsyncResultAction<MagazineIssueRequestResult>() {
                @Override
                public void onResult(MagazineIssueRequestResult magazineIssueRequestResult) {
                    onIssueResult(magazineIssueRequestResult);
                }

                public void onIssueResult(MagazineIssueRequestResult result) {
                    dialog.hide();
                    if (result != null && !CollectionUtils.isEmpty(result.getResult())) {
                        BookInfo book = result.getResult().get(0);
                        BookActionHelper.create(apiService, hostActivity, item.getContentType()).showBookDialog(book);
                    }
                }
            });
        }

        @Override
        public void startLoading(ContentItem item) {
            ShareHelper shareHelper = new ShareHelper(hostActivity, item.getContentId(), item.getContentId(), item.getContentType().getIntValue());
            shareHelper.shareByFacebook();
        }

        @Override
        public void stopLoading(ContentItem item) {
            ShareHelper shareHelper = new ShareHelper(hostActivity, item.getContentId(), item.getContentId(), item.getContentType().getIntValue());
            shareHelper.shareByTwitter();
        }

        @Override
        public void showError(ContentItem item) {
            ShareHelper shareHelper = new ShareHelper(hostActivity, item.getContentId(), item.getContentId(), item.getContentType().getIntValue());
            shareHelper.shareByEmail();
        }

        @Override
        public void onResume(ContentItem item) {
            ShareHelper shareHelper = new ShareHelper(hostActivity, item.getContentId(), item.getContentId(), item.getContentType().getIntValue());
            shareHelper.shareBySms();
        }

        @Override
        public void onPause(ContentItem item) {
            ShareHelper shareHelper = new ShareHelper(hostActivity, item.getContentId(), item.getContentId(), item.getContentType().getIntValue());
            shareHelper.shareByLine();
        }

        @Override
        public void onDestroy(ContentItem item) {
            UserLibraryInfo info = OrmUserLibraryDatabaseManager
                    .getInstance(hostActivity, AppSession.getInstance().getStorage().getUserId())
                    .getUserLibraryInfoByIssueCode(item.getContentId());

            // Open the content if it is in the user's library, otherwise show an alert
            if (info != null) {
                // Audio books open through ObAudioUtil with a new OpeningDialog. Other content
                // opens through an OpeningDialog that touching outside cannot dismiss, with the
                // info marked as opened from an action point. That path passes the static
                // FragmentTabs.activity rather than hostActivity.
                if (item.getContentType() == ContentType.AUDIO) {
                    ObAudioUtil.openAudiobook(hostActivity, info, apiService, new OpeningDialog(hostActivity));
                } else {
                    OpeningDialog openingDialog = new OpeningDialog(hostActivity);
                    openingDialog.setCanceledOnTouchOutside(false);
                    info.setIsFromActionPoint(true);
                    openingDialog.openContent(FragmentTabs.activity, info, info.isMatureContent());
                }
            } else {
                ScreenHolder.getInstance().getScreen().showAlert(hostActivity.getString(R.string.library_alert_title), hostActivity.getString(R.string.library_alert_message));
            }
        }

        /**
         * Adds an issue to the user's library through PurchaseFlow; both outcomes hide the
         * progress dialog and show a long toast.
         */
        public void addToLibrary(final String issueCode) {
            final MessageDialogHelper dialog = new MessageDialogHelper(hostActivity);
            // The progress dialog is shown before the login check. When the user is not logged in,
            // nothing else happens and the dialog is hidden again at once.
            dialog.show(false, hostActivity.getString(R.string.adding_to_library));
            if (UserManager.getInstance().getSession().isRegistered()) {
                new PurchaseFlow(hostActivity, apiService).addToLibrary(issueCode, new BooleanCallback() {
                    @Override
                    public void onTrue() {
                        dialog.hide();
                        Toast.makeText(hostActivity, "Added to your library", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFalse() {
                        dialog.hide();
                        Toast.makeText(hostActivity, "Fail to add library", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                dialog.hide();
            }
        }

        /**
         * Fetches the magazine by the item's magazine id and calls back with the first result's
         * latest issue code. It passes "" when the result is null or empty or has no latest issue.
         * The callback runs once per result, and every caller treats an empty string as nothing to
         * do. showDialog decides whether a loading dialog appears.
         */
        private void resolveLatestIssueCode(ContentItem item, boolean showDialog, AsyncResultAction<String> callback) {
            final MessageDialogHelper dialog = new MessageDialogHelper(hostActivity);
            if (showDialog) {
                dialog.show(true, hostActivity.getString(R.string.loading_message));
            }
            getShopRequest(item).loadMagazine(item.getMagazineId(), new AsyncResultAction<MagazineRequestResult>() {
                @Override
                public void onResult(MagazineRequestResult magazineRequestResult) {
                    onMagazineResult(magazineRequestResult);
                }

                public void onMagazineResult(MagazineRequestResult result) {
                    // Hides the dialog only when this call showed it.
                    if (dialog.isShowing() && showDialog) {
                        dialog.hide();
                    }
                    if (result != null && !CollectionUtils.isEmpty(result.getResult()) && result.getResult().get(0).getLatestIssueInfo() != null) {
                        String issueCode = result.getResult().get(0).getLatestIssueInfo().getIssueCode();
                        callback.onResult(issueCode);
                    } else {
                        callback.onResult("");
                    }
                }
            });
        }

        /**
         * True only for a non-empty link that belongs to a SkillLane item, contains one of the
         * shop hosts, or starts with the V4 shop base URL. An empty link returns false even for
         * SkillLane, so such an item falls through to the callers' other branches.
         */
        private boolean isShopItem(ContentType type, String linkUrl) {
            return !TextUtils.isEmpty(linkUrl) && ((type == ContentType.SKILLLANE) || linkUrl.contains("shop-service-dev.example") || linkUrl.contains("shop-api.example")
                    || linkUrl.startsWith(melnevex.lib.request.ServiceUrls.getShopV4Url()));
        }

        private boolean isNavigateUri(String uri) {
            if (TextUtils.isEmpty(uri)) {
                return false;
            }
            Uri tmp = Uri.parse(uri);
            if (tmp == null) {
                return false;
            }
            String host = tmp.getHost();
            if (host == null || TextUtils.isEmpty(host)) {
                return false;
            }
            return TextUtils.equals(host, "navigate");
        }

        /**
         * Maps the content type to a shop path resource, with newspapers sharing the magazine
         * path. Types with no mapping, such as NOVEL, AUDIO or SKILLLANE, return "", which
         * showWidget treats as no navigation.
         */
        private String buildShopUrl(ContentType typeId, String id) {
            String contentType = "";
            if (typeId == ContentType.BOOK) {
                contentType = MelnevexConfig.getInstance().getContext().getString(R.string.shop_path_book);
            } else if (typeId == ContentType.MAGAZINE) {
                contentType = MelnevexConfig.getInstance().getContext().getString(R.string.shop_path_magazine);
            } else if (typeId == ContentType.NEWSPAPER) {
                contentType = MelnevexConfig.getInstance().getContext().getString(R.string.shop_path_magazine);
            } else if (typeId == ContentType.DISNEYBOOK) {
                contentType = MelnevexConfig.getInstance().getContext().getString(R.string.shop_path_disney_book);
            }

            if (typeId == ContentType.NONE || contentType.isEmpty()) return "";

            // Produces "<appTag>://shop/<path>/issue?id=<id>", with the id appended exactly as
            // given.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(StorageManager.appTag);
            stringBuilder.append("://");
            stringBuilder.append("shop");
            stringBuilder.append("/");
            stringBuilder.append(contentType);
            stringBuilder.append("/");
            stringBuilder.append("issue");
            stringBuilder.append("?");
            stringBuilder.append("id=");
            stringBuilder.append(id);
            return stringBuilder.toString();

        }
    }

}
