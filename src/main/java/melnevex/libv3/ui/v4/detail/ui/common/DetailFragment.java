/*
 * Shows a full-screen detail page for a book, a magazine or newspaper issue, or an audio item,
 * from a detail object handed in by one of the factories. Each factory stores the content type and
 * issue code in the argument bundle, and onActivityCreated renders whichever detail object was
 * set. Rendering fills the page's containers with child fragments, then starts background requests
 * for rating, reviews and price through one spice manager, which onStart starts and onStop stops.
 * When a child reports another issue code, reloadIssue rewrites the bundle and a loader fetches
 * that item, which is then rendered through the same show method. Price lookup runs in two steps:
 * per-item purchase options first, and subscription options only when no per-item option comes
 * back.
 */
package melnevex.libv3.ui.v4.detail.ui.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import com.appconfig.AppConfig;
import com.arasthel.asyncjob.AsyncJob.AsyncResultAction;
import app.log.DebugLog;
import melnevex.lib.analytic.AnalyticsHostActivity;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.purchase.model.OthersPurchaseInfo;
import melnevex.libv3.servicev4.purchase.model.PurchaseOptionsCore;
import melnevex.libv3.servicev4.purchase.model.PurchaseSubscriptionOptionsCore;
import melnevex.libv3.servicev4.purchase.model.PurchaseSubscriptionOptionsInfo;
import melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailAuthor;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfo;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfoResult;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailPrimaryCategory;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailPublisher;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailSecondaryCategory;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfo;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfoResult;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailPrimaryCategory;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailPublisher;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailSecondaryCategory;
import melnevex.libv3.servicev4.shop.detail.otherissues.model.DetailOtherIssueInfo;
import melnevex.libv3.servicev4.shop.detail.rating.model.DetailRatingJson;
import melnevex.libv3.servicev4.shop.detail.review.model.DetailReviewInfo;
import melnevex.libv3.servicev4.shop.detail.review.model.DetailReviewResult;
import melnevex.libv3.ui.v4.detail.ui.audio.info.AudioDetailFragment;
import melnevex.libv3.ui.v4.detail.ui.audio.info.model.AudioDetailInfoWrapper;
import melnevex.libv3.ui.v4.detail.ui.common.info3.BookDetailFragment;
import melnevex.libv3.ui.v4.detail.ui.common.info.model.BookDetailInfoWrapper;
import melnevex.libv3.ui.v4.detail.ui.common.info.model.MagazineDetailInfoWrapper;
import melnevex.libv3.ui.v4.detail.ui.common.list.item.LinkItem;
import melnevex.libv3.ui.v4.detail.ui.common.info.DetailInfoFragment;
import melnevex.libv3.ui.v4.detail.ui.common.info2.AudioDetailItem;
import melnevex.libv3.ui.v4.detail.ui.common.info2.BookDetailItem;
import melnevex.libv3.ui.v4.detail.ui.common.info2.MagazineDetailItem;
import melnevex.libv3.ui.v4.detail.ui.common.list.FollowListFragment;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.OtherIssueFragment;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.wrapper.IssueData;
import melnevex.libv3.ui.v4.detail.ui.common.reviewlist.ReviewListFragment;
import melnevex.libv3.ui.v4.detail.ui.common.reviewlist.item.DetailReviewItem;
import melnevex.libv3.ui.v4.detail.ui.common.reviewlist.item.ReviewItem;
import melnevex.libv3.ui.v4.detail.ui.common.reviewsubmit.ReviewSubmitFragment;
import melnevex.libv3.ui.v4.detail.ui.common.detailinfo.BookInfoItem;
import melnevex.libv3.ui.v4.detail.ui.common.detailinfo.MagazineInfoItem;
import org.springframework.util.CollectionUtils;

public class DetailFragment extends AnalyticsHostActivity {

    /**
     * Tag for the debug and error logs written by the review and price request failures.
     */
    private final String logTag = DebugLog.classTag(DetailFragment.class);
    /**
     * Holds ContentType.getIntValue() of the shown item; getDetailType parses it back on every
     * call, and nothing rewrites it after the factory sets it.
     */
    protected static final String DETAIL_TYPE_KEY = "ARG_KEY_DETAIL_TYPE";
    /**
     * Holds the current issue code; reloadIssue overwrites it, so getIssueCode always returns the
     * most recently chosen issue.
     */
    protected static final String ISSUE_CODE_KEY = "ARG_KEY_ISSUECODE";

    /**
     * Runs every request on this page; its listeners call back into the fields below, so results
     * apply to whatever content is current when they arrive.
     */
    protected ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * The top info child of the current render; rating and price results are written into it, and
     * each show method replaces it with a new instance.
     */
    private DetailInfoFragment infoFragment;

    /**
     * Only one of the three detail fields is expected to be set; onActivityCreated checks book,
     * then magazine, then audio, so the first non-null one wins.
     */
    private BookDetailInfo bookInfo;
    private MagazineDetailInfo magazineInfo;
    /**
     * Set only through setAudioInfo; showAudioDetail renders its argument without storing it here,
     * unlike the book and magazine show methods.
     */
    private AudioDetailJson.AudioDetailInfo audioInfo;

    private ScrollView scrollView;
    private ArrayList<DetailOtherIssueInfo> otherIssues = new ArrayList<>();

    /**
     * Takes no arguments; content type and issue code reach the instance through the bundle
     * written by newInstance, and the detail object through a setter.
     */
    public DetailFragment() {
    }

    /**
     * Book factory; the ContentType given here also picks the purchase API and the reload loader,
     * so for example SKILLLANE with book info prices through the Skilllane options request.
     */
    public static DetailFragment newInstance(ContentType contentType, String issueCode, BookDetailInfo bookDetailInfo) {
        Bundle args = new Bundle();
        DetailFragment fragment = new DetailFragment();
        args.putInt(DETAIL_TYPE_KEY, contentType.getIntValue());
        args.putString(ISSUE_CODE_KEY, issueCode);
        fragment.setArguments(args);
        fragment.setBookInfo(bookDetailInfo);
        return fragment;
    }

    /**
     * Magazine factory; pass MAGAZINE or NEWSPAPER so that reloads and price lookups take the
     * magazine path.
     */
    public static DetailFragment newInstance(ContentType contentType, String issueCode, MagazineDetailInfo magazineInfo) {
        Bundle args = new Bundle();
        DetailFragment fragment = new DetailFragment();
        args.putInt(DETAIL_TYPE_KEY, contentType.getIntValue());
        args.putString(ISSUE_CODE_KEY, issueCode);
        fragment.setArguments(args);
        fragment.setMagazineInfo(magazineInfo);
        return fragment;
    }

    /**
     * Audio factory; pass AUDIO so that reloads use the audio detail request and price lookups use
     * the audiobook options request.
     */
    public static DetailFragment newInstance(ContentType contentType, String issueCode, AudioDetailJson.AudioDetailInfo audioInfo) {
        Bundle args = new Bundle();
        DetailFragment fragment = new DetailFragment();
        args.putInt(DETAIL_TYPE_KEY, contentType.getIntValue());
        args.putString(ISSUE_CODE_KEY, issueCode);
        fragment.setArguments(args);
        fragment.setAudioInfo(audioInfo);
        return fragment;
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        // Gives the analytics host no screen name for this page.
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard keeps a second onStart, after an onStop, from starting the manager twice; the
        // hosting activity serves as its context.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
    }

    @Override
    protected void restoreCore() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first render uses the preloaded detail object and sends no detail request; the
        // detail loaders run only after a reload. If no object was set, the page stays empty.
        super.onActivityCreated(savedInstanceState);
        // Load content
        if (bookInfo != null) {
            showBookDetail(bookInfo);
        } else if (magazineInfo != null) {
            showMagazineDetail(magazineInfo);
        } else if (audioInfo != null)
            showAudioDetail(audioInfo);
    }

    @Override
    public void onStop() {
        // The manager is stopped before the base onStop runs, matching the start in onStart.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the base dialog and sets the window animation style on its layout attributes
        // before returning it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = R.style.DialogAnimation;
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The full-screen, frameless style has to be set before the base show creates the dialog;
        // both show overloads set it, so either way of opening the page gets it.
        setStyle(STYLE_NO_FRAME, R.style.AppFullScreenDialogStyle);
        super.show(manager, tag);

    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        setStyle(STYLE_NO_FRAME, R.style.AppFullScreenDialogStyle);
        return super.show(transaction, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the page layout and keeps the scroll view so the page can start at its top.
        View view = inflater.inflate(R.layout.v4_detail_fragment, container, false);
        scrollView = (ScrollView) view.findViewById(R.id.pageScrollView);
        // Posting defers the scroll until after layout, when the children have sizes; scrolling to
        // 0,0 then opens the page at its top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        });

        return view;
    }

    /**
     * Newspapers load as magazines; audio loads through its own audio detail request.
     */
    private void loadContent() {
        // Every type other than MAGAZINE, NEWSPAPER and AUDIO, such as DISNEYBOOK or SKILLLANE,
        // falls through to the book loader.
        if (getDetailType() == ContentType.MAGAZINE || getDetailType() == ContentType.NEWSPAPER)
            loadMagazineDetail();
        else {
            // Audio content loads its own detail
            if (getDetailType() != ContentType.AUDIO)
                loadBookDetail();
            else
                loadAudioDetail();
        }
    }

    /**
     * Returns an empty string when the bundle is missing or has no issue code; the loaders then
     * send that empty code as it is.
     */
    protected String getIssueCode() {
        String issueCode = "";
        if (getArguments() != null) {
            Bundle arg = getArguments();
            issueCode = arg.getString(ISSUE_CODE_KEY, "");
        }
        return issueCode;
    }

    private void loadBookDetail() {
        // Set params
        String issueCode = getIssueCode();
        // Call request
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.str_please_wait), false, true);

        final BaseMelnevexRequest request = AlacarteClientService.INSTANCE.getShopApi().requestBookDetail(issueCode);
        // The cache key is a fixed prefix plus the issue code, with a five-minute expiry, so
        // loading the same issue again within that window can be served from the spice cache.
        spiceManager.execute(request, "key_v3_melnevex_page_detial" + issueCode, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener() {

            @Override
            public void onRequestSuccess(Object returnData) {
                // The listener is raw, so the result arrives as Object and is cast to the book
                // result type.
                BookDetailInfoResult result = (BookDetailInfoResult) returnData;
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                dialog.dismiss();
            }

            public void handleResult(BookDetailInfoResult result) {
                dialog.dismiss();
                // A null result or null data shows a toast and returns early, leaving the
                // previously rendered content on screen.
                if (result == null || result.getData() == null) {
                    Toast.makeText(getActivity(), "Can't get info.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Renders first, then sets the dialog title to the book name, since the title bar
                // keeps the name of the item it opened with.
                showBookDetail(result.getData());
                setHeaderTitle(result.getData().getName());
            }

        });
    }

    private void loadMagazineDetail() {
        // Set params
        String issueCode = getIssueCode();
        // Call request
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.str_please_wait), false, true);

        final BaseMelnevexRequest request = AlacarteClientService.INSTANCE.getShopApi().requestMagazineDetail(issueCode);
        // Shares the same cache key prefix and five-minute expiry as the book loader.
        spiceManager.execute(request, "key_v3_melnevex_page_detial" + issueCode, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener() {

            @Override
            public void onRequestSuccess(Object returnData) {
                MagazineDetailInfoResult result = (MagazineDetailInfoResult) returnData;
                handleResult(result);
            }

            public void handleResult(MagazineDetailInfoResult result) {
                dialog.dismiss();
                // Same early return as the book loader: a toast, and the old content stays.
                if (result == null || result.getData() == null) {
                    Toast.makeText(getActivity(), "Can't get info.", Toast.LENGTH_LONG).show();
                    return;
                }
                showMagazineDetail(result.getData());
                // A magazine's title comes from its available issue rather than from the
                // title-level info.
                setHeaderTitle(result.getData().getAvailableIssue().getName());
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                dialog.dismiss();
            }

        });
    }

    private void loadAudioDetail() {
        // Set params
        String issueCode = getIssueCode();
        // Call request
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.str_please_wait), false, true);

        final BaseMelnevexRequest request = AlacarteClientService.INSTANCE.getShopApi().requestAudioDetail(issueCode);
        spiceManager.execute(request, "key_v3_melnevex_page_detial" + issueCode, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener() {

            @Override
            public void onRequestSuccess(Object returnData) {
                AudioDetailJson result = (AudioDetailJson) returnData;
                handleResult(result);
            }

            // Renders the audio item only; no header title is set on this path.
            public void handleResult(AudioDetailJson result) {
                dialog.dismiss();
                // A null result or null data shows a toast and leaves the page as it was.
                if (result == null || result.getData() == null) {
                    Toast.makeText(getActivity(), "Can't get info.", Toast.LENGTH_LONG).show();
                    return;
                }
                showAudioDetail(result.getData());
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                dialog.dismiss();
            }

        });
    }

    /**
     * Stores the info, replaces every child container, then starts the rating, price and review
     * requests. The issue code used throughout is info.getAvailableIssue().getCode(), while the
     * rating is looked up by head code.
     */
    protected void showMagazineDetail(MagazineDetailInfo info) {
        this.magazineInfo = info;
        // Set content
        infoFragment = DetailInfoFragment.newInstance(new MagazineDetailItem(info), getDetailType(), new AsyncResultAction() {
            @Override
            public void onResult(Object args) {
                String issueCode = (String) args;
                reloadIssue(issueCode);
            }
        });
        // Each child goes in with its own replace transaction, so a reload swaps out the old
        // children instead of adding more.
        FragmentManager f = getChildFragmentManager();
        f.beginTransaction().replace(R.id.topInfo, infoFragment).commit();
        f.beginTransaction().replace(R.id.seriesContent, BookDetailFragment.newInstance(new MagazineDetailInfoWrapper(magazineInfo), getDetailType())).commit();
        // Other issues are keyed by the available issue code and the head code, with no author id;
        // the child reports a choice as IssueData, and its issue code is reloaded.
        f.beginTransaction().replace(R.id.otherContent, OtherIssueFragment.newInstance(info.getAvailableIssue().getCode(), null, info.getHeadCode(), getDetailType(), new AsyncResultAction() {
            @Override
            public void onResult(Object args) {
                IssueData issueId = (IssueData) args;
                reloadIssue(issueId.getIssueCode());
            }
        })).commit();
        // The follow list appears only when the boolean resource is true and the type is not
        // DISNEYBOOK; when it is skipped, the bottomInfo container keeps whatever it already
        // holds.
        if (MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.v3_show_detail_follow_button) && getDetailType() != ContentType.DISNEYBOOK) {
            f.beginTransaction().replace(R.id.bottomInfo, FollowListFragment.newInstance(createMagazineItems(magazineInfo), getDetailType())).commit();
        }
        // After the user submits a review, the rating and the review list are fetched again, so
        // the new review and its effect on the rating show up.
        f.beginTransaction().replace(R.id.reviewSubmitContent, ReviewSubmitFragment.newInstance(getDetailType(), new MagazineInfoItem(magazineInfo), new AsyncResultAction() {
            @Override
            public void onResult(Object args) {
                loadRatingByHeadcode(info.getHeadCode());
                loadReviews(getDetailType(), info.getAvailableIssue().getCode());
            }
        })).commit();

        // Load rating
        loadRatingByHeadcode(info.getHeadCode());
        // Free issues send no price request, so no price is set on the info child.
        if (info.isFree() == false) {
            requestPurchase(info.getAvailableIssue().getCode(), info.getHeadCode(), info.getCoverPrice(), info.getCoverPriceCurrency());
        }
        loadReviews(getDetailType(), info.getAvailableIssue().getCode());
    }

    /**
     * Follows the same steps as showMagazineDetail, but rating and reviews are keyed by the book's
     * own code, and other issues are filtered by the first author.
     */
    protected void showBookDetail(BookDetailInfo info) {
        this.bookInfo = info;
        // Set content
        infoFragment = DetailInfoFragment.newInstance(new BookDetailItem(info), getDetailType(), new AsyncResultAction() {
            @Override
            public void onResult(Object args) {
                String issueCode = (String) args;
                reloadIssue(issueCode);
            }
        });
        FragmentManager f = getChildFragmentManager();
        f.beginTransaction().replace(R.id.topInfo, infoFragment).commit();
        f.beginTransaction().replace(R.id.seriesContent, BookDetailFragment.newInstance(new BookDetailInfoWrapper(bookInfo), getDetailType())).commit();
        // Null when the author list is null or empty, since CollectionUtils.isEmpty covers both;
        // otherwise the first listed author's id is used.
        Integer authorId = CollectionUtils.isEmpty(info.getAuthors()) ? null : Integer.valueOf(info.getAuthors().get(0).getId());
        f.beginTransaction().replace(R.id.otherContent, OtherIssueFragment.newInstance(info.getCode(), authorId, info.getHeadCode(), getDetailType(), new AsyncResultAction() {
            @Override
            public void onResult(Object args) {
                IssueData issueId = (IssueData) args;
                reloadIssue(issueId.getIssueCode());
            }
        })).commit();

        // Same resource flag and DISNEYBOOK exclusion as the magazine path; the link list comes
        // from createBookItems.
        if (MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.v3_show_detail_follow_button) && getDetailType() != ContentType.DISNEYBOOK) {
            f.beginTransaction().replace(R.id.bottomInfo, FollowListFragment.newInstance(createBookItems(info), getDetailType())).commit();
        }
        f.beginTransaction().replace(R.id.reviewSubmitContent, ReviewSubmitFragment.newInstance(getDetailType(), new BookInfoItem(info), new AsyncResultAction() {
            @Override
            public void onResult(Object args) {
                // Reload rating and review
                loadRatingByIssueCode(info.getCode());
                loadReviews(getDetailType(), info.getCode());
            }
        })).commit();

        // Load rating
        loadRatingByIssueCode(info.getCode());
        // A price is requested only for a non-free book with no parent books; a book that has
        // parent books shows no price from here.
        if (CollectionUtils.isEmpty(info.getParentBooks()) && info.isFree() == false) {
            // The head code is passed as empty: only the magazine and newspaper requests take one,
            // and this path normally carries a book type.
            requestPurchase(info.getCode(), "", info.getCoverPrice(), info.getCoverPriceCurrency());
        }
        loadReviews(getDetailType(), info.getCode());

    }

    /**
     * Assumes the bundle exists, which the factories guarantee. The content type is left
     * unchanged, so the reloaded item goes through the same loader and purchase API as before.
     */
    private void reloadIssue(String issueCode) {
        getArguments().putString(ISSUE_CODE_KEY, issueCode);
        loadContent();
    }

    /**
     * A reloaded item shows in the same dialog, whose title bar was set once when the loader opened
     * it, so the bar takes the new item's name here.
     */
    private void setHeaderTitle(String title) {
        // Goes through the parent fragment's view; when there is no parent or its view is gone,
        // the title is left as it is.
        View dialogView = getParentFragment() == null ? null : getParentFragment().getView();
        if (dialogView != null) {
            ((TextView) dialogView.findViewById(R.id.title_text)).setText(title);
        }
    }

    /**
     * Runs without a cache key; a failure is only logged, and the review list keeps its previous
     * content.
     */
    private void loadReviews(ContentType contentType, String issueCode) {
        BaseMelnevexRequest request = AlacarteClientService.INSTANCE.getShopApi().requestReview(contentType, issueCode);
        spiceManager.execute(request, new RequestListener<DetailReviewResult>() {
            @Override
            public void onRequestSuccess(DetailReviewResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DebugLog.error(logTag, spiceException.toString());
            }

            public void handleResult(DetailReviewResult result) {
                // The review list is replaced on every result; an empty result empties it.
                if (result != null && result.getData() != null && result.getData().getItems() != null) {
                    // Set content
                    List<ReviewItem> list = new ArrayList<>();
                    // Wraps each review in server order, so the list shows them in the order the
                    // response gives.
                    for (DetailReviewInfo item : result.getData().getItems()) {
                        list.add(new DetailReviewItem(item));
                    }
                    // A new list fragment replaces the old one in the review container on every
                    // usable response.
                    getChildFragmentManager().beginTransaction().replace(R.id.reviewListContent, ReviewListFragment.newInstance(list)).commit();
                }
            }
        });
    }

    // Link types: 1 publisher, 2 author, 3 primary category, 4 secondary category
    private List<LinkItem> createBookItems(BookDetailInfo info) {
        // Items are added as publisher, then every author, then the primary and secondary
        // category. For example, a publisher, two authors and no categories yield three items with
        // types 1, 2 and 2.
        List<LinkItem> list = new ArrayList<>();
        if (info.getPublisher() != null) {
            BookDetailPublisher linkPublisher = info.getPublisher();
            // Book links use the sort URL, with the image URL for publishers and authors and the
            // icon image for categories.
            list.add(new LinkItem(linkPublisher.getId(), linkPublisher.getName(), linkPublisher.getLinkSortUrl(), linkPublisher.getImageUrl(), 1));
        }
        if (!CollectionUtils.isEmpty(info.getAuthors())) {
            for (BookDetailAuthor linkAuthor : info.getAuthors()) {
                list.add(new LinkItem(linkAuthor.getId(), linkAuthor.getName(), linkAuthor.getLinkSortUrl(), linkAuthor.getImageUrl(), 2));
            }
        }
        if (info.getPrimaryCategory() != null) {
            BookDetailPrimaryCategory primaryCategory = info.getPrimaryCategory();
            list.add(new LinkItem(primaryCategory.getId(), primaryCategory.getName(), primaryCategory.getLinkSortUrl(), primaryCategory.getIconImage(), 3));
        }
        if (info.getSecondaryCategory() != null) {
            BookDetailSecondaryCategory secondaryCategory = info.getSecondaryCategory();
            list.add(new LinkItem(secondaryCategory.getId(), secondaryCategory.getName(), secondaryCategory.getLinkSortUrl(), secondaryCategory.getIconImage(), 4));
        }
        return list;
    }

    /**
     * Magazines have no author links, so the types are 1, 3 and 4 only, and each link uses
     * getLinkUrl rather than the sort URL.
     */
    private List<LinkItem> createMagazineItems(MagazineDetailInfo info) {
        List<LinkItem> list = new ArrayList<>();
        if (info.getPublisher() != null) {
            MagazineDetailPublisher linkPublisher = info.getPublisher();
            list.add(new LinkItem(linkPublisher.getId(), linkPublisher.getName(), linkPublisher.getLinkUrl(), linkPublisher.getImageUrl(), 1));
        }
        if (info.getPrimaryCategory() != null) {
            MagazineDetailPrimaryCategory primaryCategory = info.getPrimaryCategory();
            list.add(new LinkItem(primaryCategory.getId(), primaryCategory.getName(), primaryCategory.getLinkUrl(), primaryCategory.getIconImage(), 3));
        }
        if (info.getSecondaryCategory() != null) {
            MagazineDetailSecondaryCategory secondaryCategory = info.getSecondaryCategory();
            list.add(new LinkItem(secondaryCategory.getId(), secondaryCategory.getName(), secondaryCategory.getLinkUrl(), secondaryCategory.getIconImage(), 4));
        }
        return list;
    }

    private ContentType getDetailType() {
        // Throws if the bundle is missing; the factories always set it.
        return ContentType.parseType(getArguments().getInt(DETAIL_TYPE_KEY));
    }

    /**
     * Chooses the options request by content type; every variant sends StorageManager.folderName
     * and the session account's access token. The callback fires only when no per-item option
     * comes back.
     */
    private void requestPurchaseOptions(String contentId, final String headCode, final float price, final String currency, final AsyncResultAction<Void> callback) {
        final String productId = contentId;
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request;
        if (getDetailType() == ContentType.NEWSPAPER || getDetailType() == ContentType.MAGAZINE) {
            request = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetMagazinePurchaseOptions(headCode, productId, StorageManager.folderName, UserManager.getInstance().getSession().getAccount().getAccessToken());
        } else if (getDetailType() == ContentType.AUDIO) {
            request = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetAudioBookPurchaseOptions(productId, StorageManager.folderName, UserManager.getInstance().getSession().getAccount().getAccessToken());
        } else if (getDetailType() == ContentType.SKILLLANE) {
            request = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetSkillanePurchaseOptions(productId, StorageManager.folderName, UserManager.getInstance().getSession().getAccount().getAccessToken());
        } else {
            request = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetBookPurchaseOptions(productId, StorageManager.folderName, UserManager.getInstance().getSession().getAccount().getAccessToken());
        }
        // The product id doubles as the cache key, with a five-minute expiry.
        spiceManager.execute(request, productId, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<PurchaseOptionsCore>() {
            @Override
            public void onRequestSuccess(PurchaseOptionsCore r) {
                handleResult(r);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failure is only logged and does not fire the callback, so no subscription
                // lookup follows it.
                DebugLog.debug(logTag, "requestPrice onRequestFailure\n" + spiceException.toString());
            }

            public void handleResult(PurchaseOptionsCore result) {
                // A null result or data, or an empty option list, passes control to the callback,
                // which for requestPurchase moves on to subscription options.
                if (result == null || result.getData() == null || CollectionUtils.isEmpty(result.getData().getListOthersPurchaseInfos())) {
                    callback.onResult(null);
                } else {
                    DebugLog.debug(logTag, "requestPrice onRequestSuccess\n" + result.getData().toString());
                    // Only the first option is shown; its price is set alongside the cover price
                    // and currency passed in and the server's price text.
                    infoFragment.setPrice(result.getData().getListOthersPurchaseInfos().get(0).getPrice(), price, currency, result.getData().getListOthersPurchaseInfos().get(0).getPriceText());
                }
            }
        });
    }

    /**
     * Chains the two price steps: the subscription lookup runs only when the per-item options come
     * back empty.
     */
    private void requestPurchase(final String issueCode, final String headCode, final float price, final String currency) {
        requestPurchaseOptions(issueCode, headCode, price, currency, new AsyncResultAction<Void>() {
            @Override
            public void onResult(Void args) {
                requestSubscriptionOptions(headCode, price, currency);
            }
        });
    }

    /**
     * Only MAGAZINE and NEWSPAPER send a request; for every other type, this method does nothing.
     */
    private void requestSubscriptionOptions(String headCode, final float coverPrice, final String currency) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request;
        if (getDetailType() == ContentType.NEWSPAPER || getDetailType() == ContentType.MAGAZINE) {
            request = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetMagazineSubscriptionOptions(headCode, StorageManager.folderName, UserManager.getInstance().getSession().getAccount().getAccessToken());
            spiceManager.execute(request, new RequestListener<PurchaseSubscriptionOptionsCore>() {
                @Override
                public void onRequestSuccess(PurchaseSubscriptionOptionsCore r) {
                    handleResult(r);
                }

                public void handleResult(PurchaseSubscriptionOptionsCore result) {
                    // A null list skips the update; findLowestPrice handles an empty list by
                    // returning null.
                    if (result != null && result.getData() != null && result.getData().getListOthersPurchaseInfos() != null) {
                        OthersPurchaseInfo info = findLowestPrice(result.getData());
                        if (info != null)
                            infoFragment.setPrice(info.getPrice(), info.getIssueAmount() * coverPrice, currency, info.getPriceText(), info.getTitle());
                    }
                }

                // Keys the options by price and returns the one with the smallest key. With equal
                // prices, the later item overwrites the earlier: options A at 99, B at 49 and C at
                // 49 give the map {99: A, 49: C}, so C is returned.
                private OthersPurchaseInfo findLowestPrice(PurchaseSubscriptionOptionsInfo info) {
                    androidx.collection.ArrayMap<Float, OthersPurchaseInfo> map = new androidx.collection.ArrayMap<>();
                    if (CollectionUtils.isEmpty(info.getListOthersPurchaseInfos()))
                        return null;
                    for (OthersPurchaseInfo item : info.getListOthersPurchaseInfos()) {
                        map.put(item.getPrice(), item);
                    }
                    return map.get(Collections.min(map.keySet()));
                }

                // A failure is ignored, so no subscription price is shown.
                @Override
                public void onRequestFailure(SpiceException spiceException) {

                }
            });
        }
    }

    /**
     * Rating for a single book issue; a failure or empty data leaves the info child's rating
     * unchanged.
     */
    private void loadRatingByIssueCode(String issueCode) {
        BaseMelnevexRequest request = AlacarteClientService.INSTANCE.getShopApi().requestRatingByIssueCode(issueCode, getDetailType());
        spiceManager.execute(request, new RequestListener<DetailRatingJson>() {
            @Override
            public void onRequestSuccess(DetailRatingJson result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            public void handleResult(DetailRatingJson result) {
                if (result == null || result.getData() == null) {
                    return;
                }
                // Written into whichever info child is current when the response arrives.
                infoFragment.setRating(result.getData());
            }
        });
    }

    /**
     * Rating by head code, which magazines and newspapers use; failures and empty data are ignored
     * in the same way.
     */
    private void loadRatingByHeadcode(String headcode) {
        BaseMelnevexRequest request = AlacarteClientService.INSTANCE.getShopApi().requestRatingByHeadcode(headcode, getDetailType());
        spiceManager.execute(request, new RequestListener<DetailRatingJson>() {
            @Override
            public void onRequestSuccess(DetailRatingJson result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            public void handleResult(DetailRatingJson result) {
                if (result == null || result.getData() == null) {
                    return;
                }
                infoFragment.setRating(result.getData());
            }
        });
    }

    /**
     * Audio pages get only the top info and series children; no other issues, follow list, reviews
     * or rating requests are set up here.
     */
    protected void showAudioDetail(AudioDetailJson.AudioDetailInfo info) {
        infoFragment = DetailInfoFragment.newInstance(new AudioDetailItem(info), getDetailType(), new AsyncResultAction() {
            @Override
            public void onResult(Object args) {
                String issueCode = (String) args;
                reloadIssue(issueCode);
            }
        });
        FragmentManager f = getChildFragmentManager();
        f.beginTransaction().replace(R.id.topInfo, infoFragment).commit();
        f.beginTransaction().replace(R.id.seriesContent, AudioDetailFragment.newInstance(new AudioDetailInfoWrapper(info), getDetailType())).commit();
        if (info.getIsFree() == false) {
            // The price is looked up by audio id with an empty head code, using the item's own
            // price and currency for comparison.
            requestPurchase(info.getAudioId(), "", info.getPrice(), info.getCurrency());
        }
    }

    /**
     * The factories call this before the fragment is shown; onActivityCreated then renders the
     * value set here.
     */
    public void setBookInfo(BookDetailInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    public BookDetailInfo getBookInfo() {
        return bookInfo;
    }

    public void setMagazineInfo(MagazineDetailInfo magazineInfo) {
        this.magazineInfo = magazineInfo;
    }

    public MagazineDetailInfo getMagazineInfo() {
        return magazineInfo;
    }

    public void setAudioInfo(AudioDetailJson.AudioDetailInfo audioInfo) {
        this.audioInfo = audioInfo;
    }

    public AudioDetailJson.AudioDetailInfo getAudioInfo() {
        return audioInfo;
    }

    @Override
    public void update(Observable observable, Object o) {

    }
}
