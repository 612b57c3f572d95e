/*
 * Bundles the actions a content detail screen runs on one item of a fixed content type: a preview
 * dialog with an optional mature-content warning, loading book, magazine and issue details,
 * reading and changing wish-list state, offering a sample, and audio calls. Requests go through
 * the shared SpiceManager, and each RequestListener either hands its result to the caller's
 * callback or updates the caller's ActionMenu. The activity, spice manager and type are set once
 * by create and shared by every method. The sample flow is the one exception: it can swap the
 * activity for FragmentTabs.activity when the current one is gone or finishing.
 */
package melnevex.libv3.book.action;

import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.appconfig.AppConfig.CacheDuration;
import com.arasthel.asyncjob.AsyncJob.AsyncResultAction;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.SimpleDateFormat;

import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioAccessResponse;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.UserSession;
import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.BookRequestResult;
import melnevex.libv3.service.shop.MagazineIssueRequestResult;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.ObIsUerWishRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.test.AutoDownloadHelper;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MagazinePreviewDialog;
import melnevex.libv3.ui.base.dialog.OpeningDialog;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.utilities.ContentActions;

public class BookActionHelper {

    /**
     * Not final because showSampleDialog may replace it with FragmentTabs.activity, and every
     * later call on this helper then uses the replacement.
     */
    private FragmentActivity activity;
    private SpiceManager spiceManager;
    /**
     * Chooses which wish flag loadWishState reads, is passed as an int to the preview dialog, and
     * sets the magazine type when a sample is opened.
     */
    private ContentType contentType;

    /**
     * Private, so create is the only way to get an instance.
     */
    private BookActionHelper(SpiceManager spiceManager, FragmentActivity activity, ContentType type) {
        this.activity = activity;
        this.spiceManager = spiceManager;
        this.contentType = type;
    }

    public static BookActionHelper create(SpiceManager spiceManager, FragmentActivity activity, ContentType type) {
        return new BookActionHelper(spiceManager, activity, type);
    }

    /**
     * All paths end in the same MagazinePreviewDialog. The content warning comes first only when
     * the item is mature and the warning setting is on.
     */
    public void showBookDialog(final BookInfo info) {

        if (info.isMatureContent()) {
            if (ApplicationSetting.isShowContentWarning(activity)) {
                DialogHelper.showContentWarning(activity, new AsyncResultAction() {
                    @Override
                    public void onResult(Object result) {
                        // The warning dialog reports the user's choice as a plain Object, so it is
                        // cast to Boolean here.
                        showPreview((Boolean) result);
                    }

                    // Declining the warning opens nothing, as parental control is then on.
                    public void showPreview(Boolean confirmed) {
                        if (confirmed)
                            new MagazinePreviewDialog(activity, info, activity.getSupportFragmentManager(), contentType.getIntValue()).show(activity.getSupportFragmentManager(), "");
                    }
                });
            } else {
                new MagazinePreviewDialog(activity, info, activity.getSupportFragmentManager(), contentType.getIntValue()).show(activity.getSupportFragmentManager(), "");
            }

        } else {
            new MagazinePreviewDialog(activity, info, activity.getSupportFragmentManager(), contentType.getIntValue()).show(activity.getSupportFragmentManager(), "");
        }
    }

    /**
     * The cache key is the prefix plus the code, so "123" gives "key_v3_melnevex_page_detial123".
     * A repeat call with the same code within CacheDuration.DEFAULT can be served from cache;
     * loadMagazineIssue and loadMagazine use the same prefix.
     */
    public void loadBookInfo(String code, final AsyncResultAction<BookRequestResult> callback) {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestBookInfos(code);
        spiceManager.execute(request, "key_v3_melnevex_page_detial" + code, CacheDuration.DEFAULT, new RequestListener<BookRequestResult>() {
            @Override
            public void onRequestSuccess(BookRequestResult result) {
                callback.onResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                // The callback always fires, with null on failure, so callers must handle null.
                // The toast appears only when the exception carries a non-empty message.
                callback.onResult(null);
                if (e != null && !TextUtils.isEmpty(e.getMessage()))
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A null menu returns before any request is sent. This request has no cache key, so it is not
     * cached under a key.
     */
    public void loadWishState(String code, final ActionMenu menu) {
        if (menu == null) return;

        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetIsUserWishInfo(contentType.getIntValue(), code);
        spiceManager.execute(request, new RequestListener<ObIsUerWishRequestResult>() {
            @Override
            public void onRequestSuccess(ObIsUerWishRequestResult result) {
                // Magazine and newspaper read the magazine flag; every other type, audio included,
                // reads the book flag.
                if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER) {
                    menu.setLoadingState(result.getResultMagazine());
                } else {
                    menu.setLoadingState(result.getResultBook());
                }
            }

            // A failure leaves the menu in whatever state it had.
            @Override
            public void onRequestFailure(SpiceException e) {

            }
        });
    }

    /**
     * This method uses the type argument, not the helper's own contentType. Audio, and any type
     * not listed, makes no call, so the listener is never invoked.
     */
    public void addToWishList(String code, ContentType type, UserSession.AccountListener<UserWishListInfo> listener) {

        if (type == ContentType.MAGAZINE || type == ContentType.NEWSPAPER) {
            AppSession.getInstance().getStorage().submitWishMagazine(activity, listener, code);
        } else if (type == ContentType.BOOK || type == ContentType.NOVEL) {
            AppSession.getInstance().getStorage().submitWishBook(activity, listener, code);
        } else if (type == ContentType.AUDIO) {
            // no wish list call for audio
        }
    }

    /**
     * Same type routing as addToWishList: audio and unlisted types do nothing and never call the
     * listener.
     */
    public void removeFromWishList(String code, ContentType type, UserSession.AccountListener<UserWishListInfo> listener) {
        if (type == ContentType.MAGAZINE || type == ContentType.NEWSPAPER) {
            AppSession.getInstance().getStorage().removeWishMagazine(activity, listener, code);
        } else if (type == ContentType.BOOK || type == ContentType.NOVEL) {
            AppSession.getInstance().getStorage().removeWishBook(activity, listener, code);
        } else if (type == ContentType.AUDIO) {
            // no wish list call for audio
        }
    }

    /**
     * Same pattern as loadBookInfo: the result is cached under the shared prefix plus the code,
     * the callback gets null on failure, and a non-empty message is toasted.
     */
    public void loadMagazineIssue(String code, final AsyncResultAction<MagazineIssueRequestResult> callback) {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMagazineIssueInfo(code);
        spiceManager.execute(request, "key_v3_melnevex_page_detial" + code, CacheDuration.DEFAULT, new RequestListener<MagazineIssueRequestResult>() {
            @Override
            public void onRequestSuccess(MagazineIssueRequestResult result) {
                callback.onResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                callback.onResult(null);
                if (e != null && !TextUtils.isEmpty(e.getMessage()))
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same pattern again, for the magazine itself rather than a single issue.
     */
    public void loadMagazine(String code, final AsyncResultAction<MagazineRequestResult> callback) {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMagazineInfo(code);
        spiceManager.execute(request, "key_v3_melnevex_page_detial" + code, CacheDuration.DEFAULT, new RequestListener<MagazineRequestResult>() {
            @Override
            public void onRequestSuccess(MagazineRequestResult result) {
                callback.onResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                callback.onResult(null);
                if (e != null && !TextUtils.isEmpty(e.getMessage()))
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Converts a BookInfo into the issue model the sample flow expects. It copies the display and
     * code fields, marks the result as a sample, and starts the type at 1. showSampleDialog may
     * overwrite that type later.
     */
    private MagazineIssueInfo toMagazineIssueInfo(BookInfo info) {
        MagazineIssueInfo issueInfo = new MagazineIssueInfo();
        issueInfo.setCoverUrl(info.getCoverUrl());
        issueInfo.setAuthor(info.getAuthor());
        issueInfo.setMagazineIssueCode(info.getCode());
        issueInfo.setMagazineName(info.getMagazineName());
        issueInfo.setMagazineType(1);
        issueInfo.setIssueName(info.getIssueName());
        issueInfo.setHeadCode(info.getHeadCode());
        issueInfo.setIsEpubFormat(info.isEpubFormat());
        issueInfo.setSample(true);

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        try {
            issueInfo.setIssueDate(format.parse(""));
        } catch (Exception e) {

        }

        return issueInfo;
    }

    /**
     * The cast fails when the activity is not an ObAppCompatActivity. That exception, like any
     * other thrown by the tracker, is swallowed, so tracking is silently skipped.
     */
    private void trackBookEvent(String category, String action, String customCategory, String desc) {
        try {
            ((ObAppCompatActivity) activity).getTracker().logGetSample(category, action, customCategory, "Book", desc);
        } catch (Exception e) {

        }
    }


    /**
     * Logs the tracking event, then tries to save the issue sample. The confirm dialog is shown
     * only if the save returns true; otherwise a toast says no sample is available. The positive
     * button either opens the held screen or opens the content through an OpeningDialog.
     */
    public void showSampleDialog(MagazineIssueInfo info, final boolean inScreen, final boolean fromWidget) {
        Resources resources = MelnevexConfig.getInstance().getContext().getResources();

        trackBookEvent(info.getMagazineName(), info.getIssueName(), info.getHeadCode(), info.getIssueCode());

        // Marked items, passed in as inScreen, get the marked label on the download button.
        String downloadTitle = inScreen ? resources.getString(R.string.sample_positive_marked) : resources.getString(R.string.sample_positive);
        if (AutoDownloadHelper.saveIssueSample(MelnevexConfig.getInstance().getContext(), info)) {
            DialogHelper.showAlertDialog(activity,
                    true,
                    resources.getString(R.string.sample_title),
                    info.getMagazineName() + "" + resources.getString(R.string.sample_message_suffix),
                    downloadTitle,
                    resources.getString(R.string.sample_negative), true, true, new DialogHelper.PositiveClickListener() {
                        @Override
                        public void clickPositive() {
                            if (inScreen) {
                                // Opens the screen held by ScreenHolder instead of an
                                // OpeningDialog, so the type and activity steps below are skipped.
                                ScreenHolder.getInstance().getScreen().open(true, true);
                            } else {
                                OpeningDialog openingDialog = new OpeningDialog(activity);
                                openingDialog.setCanceledOnTouchOutside(false);
                                // Only BOOK gets type 1; NOVEL, MAGAZINE and the rest get 0,
                                // overwriting the 1 set by toMagazineIssueInfo.
                                if (contentType == ContentType.BOOK) {
                                    info.setMagazineType(1);
                                } else {
                                    info.setMagazineType(0);
                                }

                                // The click can arrive after the helper's activity has finished,
                                // so FragmentTabs.activity is used instead. The field is
                                // reassigned, not just a local copy.
                                if (activity == null || activity.isFinishing()) {
                                    activity = FragmentTabs.activity;
                                }

                                openingDialog.openContent(activity, info, fromWidget);
                            }
                        }
                    }, null);
        } else {
            DialogUtils.showToast(activity, "Get sample not available for this book", Toast.LENGTH_LONG);
        }
    }

    /**
     * Converts the book into a sample issue and passes its marker flag as inScreen.
     */
    public void showSample(BookInfo info) {
        showSampleDialog(toMagazineIssueInfo(info), info.isMarker(), info.isMatureContent());
    }

    /**
     * Builds a new ContentActions for each call and starts the wishlist action before attaching
     * the listener.
     */
    public void playAudio(int audioId, ContentActions.WishlistListener listener) {
        ContentActions contentActions = new ContentActions(activity, ContentType.AUDIO.getIntValue(), 4, spiceManager);
        contentActions.removeFromWishlist(audioId);
        contentActions.setWishlistListener(listener);
    }

    /**
     * Same construction as playAudio, but it calls addToWishlist on the new ContentActions.
     */
    public void downloadAudio(int audioId, ContentActions.WishlistListener listener) {
        ContentActions contentActions = new ContentActions(activity, ContentType.AUDIO.getIntValue(), 3, spiceManager);
        contentActions.addToWishlist(audioId);
        contentActions.setWishlistListener(listener);
    }

    /**
     * Reads the access token and user id from the current UserManager session on every call. It
     * then passes the raw RequestListener straight to the spice manager with no cache key, so the
     * caller handles both success and failure.
     */
    public void loadAudioItems(int audioId, RequestListener<AudioAccessResponse> listener) {
        String token = UserManager.getInstance().getSession().getAccount().getToken().getAccessToken();
        int userId = UserManager.getInstance().getSession().getAccount().getProfile().getUserId();

        SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getPurchaseService().getWishlistStatus(token, 2, userId, StorageManager.folderName, audioId);
        spiceManager.execute(request, listener);
    }

}
