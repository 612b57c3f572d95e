/*
 * Shows a magazine's preview pages as two-page spreads in a Gallery, with a buy button and several
 * share buttons. On each start, `previews` is refilled with one empty placeholder per page and
 * page 0 is requested. Each successful result replaces the placeholder at its own index and
 * requests the next page, so the whole book is fetched one page at a time. The gallery adapter
 * reads `previews` directly, and its refreshes are batched by `loadedPageCount` and
 * `nextLoadThreshold`. The first request failure, empty result or image failure shows one alert,
 * cancels what is still pending and closes the dialog.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.request.PreviewLoader;
import melnevex.lib.request.ProgressLoader;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.v3.data.PreviewInfo;
import melnevex.lib.v3.utils.Utils;
import melnevex.libv3.FragmentListener;
import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.PreviewRequestResult;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.v4.dialog.PurchaseFlow2;
import melnevex.libv3.ui.v4.item.info.BookInfoAdapter;
import melnevex.libv3.utilities.ShareHelper;

public class MagazinePreviewDialog extends DialogFragment {
    private static final String KEY_BOOK = "book";
    private static final String KEY_TYPE_ID = "type_id";

    /**
     * Started in onStart and stopped in onStop. It is also handed to PurchaseFlow2, so purchase
     * requests run on the same manager and share its lifecycle.
     */
    protected ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Created in onStart from the book's codes. The share branches of buttonClickListener call it,
     * so they depend on onStart having run.
     */
    private ShareHelper buyController;
    private ProgressLoader<List<PreviewInfo>> previewLoader;
    private FragmentActivity activity;
    private FragmentListener listener;
    private FragmentManager fragmentManager;

    private ArrayAdapter<WidgetInfo> pageAdapter;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = ImageOptionsFactory.createDefault();
    private View rootView;
    private RelativeLayout backgroundLayout;

    private MagazineRequestResult magazineResult;
    /**
     * Dispatches on the clicked view id. Buy closes this dialog before opening the purchase
     * options. Twitter goes through onTertiaryAction and Facebook through onSecondaryAction, while
     * Line and other sharing call buyController directly.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.preview_buy) {
                dismiss();
                showBuyDialog();
            }
            else if (view.getId() == R.id.preview_share_twitter) {
                onTertiaryAction();
            }
            else if (view.getId() == R.id.preview_share_facebook) {
                onSecondaryAction();
            }
            else if (view.getId() == R.id.preview_share_other) {
                buyController.shareByOther();
            }
            else if (view.getId() == R.id.preview_share_line) {
                buyController.shareByLine();
            }
        }
    };

    private BookInfo book;

    /**
     * Set by the first showLoadError call and never cleared here, not even by initPreviews, so one
     * dialog instance shows at most one error alert.
     */
    private boolean failureShown;
    /**
     * Scratch values for a single getView call only; every call overwrites both before reading
     * them.
     */
    private PreviewInfo leftPreview, rightPreview;
    /**
     * Both price lists are cleared and refilled by refreshPrices each time the buy flow opens.
     */
    private List<PriceInfo> methodPrices = new ArrayList<>();
    private List<PriceInfo> userTestPrices = new ArrayList<>();
    private boolean isSubscribed;
    private PreviewLoader userSession;
    /**
     * Counts successful page results since the last initPreviews. When it passes nextLoadThreshold
     * the adapter is refreshed and the threshold moves up by 5. For example, the 6th page (6 > 5)
     * refreshes and sets 10, and the 11th page refreshes and sets 15.
     */
    private int loadedPageCount = 0;
    private int nextLoadThreshold = 5;
    /**
     * Holds one entry per page, indexed by page number. An entry stays an empty placeholder until
     * its page result arrives.
     */
    private List<PreviewInfo> previews = new ArrayList<>();
    private int typeId;
    /**
     * Records the index of the single left page on the final spread when the page count is even.
     */
    private int lastRightIndex;

    /**
     * The system makes the dialog again with this constructor: onCreate takes the book and type id
     * from the arguments and the activity that it is attached to.
     */
    public MagazinePreviewDialog() {
        this(null, null, null, 0);
    }

    /**
     * The book and type id are also written to the arguments bundle; the activity and fragment
     * manager are held in fields only.
     */
    public MagazinePreviewDialog(androidx.fragment.app.FragmentActivity activity, BookInfo book, FragmentManager childFragmentManager, int typeId) {
        this.activity = activity;
        this.book = book;
        this.fragmentManager = childFragmentManager;
        this.typeId = typeId;
        // Storing the book and type id in the arguments lets onCreate read them back after the
        // system recreates the fragment through the no-argument constructor.
        Bundle args = new Bundle();
        args.putSerializable(KEY_BOOK, book);
        args.putInt(KEY_TYPE_ID, typeId);
        setArguments(args);
    }

    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always read from the arguments, because after recreation the fields set by the
        // constructor are null and 0.
        book = (BookInfo) getArguments().getSerializable(KEY_BOOK);
        typeId = getArguments().getInt(KEY_TYPE_ID);
        // Null when the dialog came from the no-argument constructor. showLoadError and
        // ShareHelper need a non-null activity, so it falls back to the attached one.
        if (activity == null) {
            activity = getActivity();
        }
        int style = DialogFragment.STYLE_NO_FRAME, theme = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            theme = android.R.style.Theme_Dialog;
        } else {
            theme = R.style.preview_dialog;
        }
        setStyle(style, theme);
        // A host that is not an ObAppCompatActivity throws a ClassCastException here. Any
        // exception from tracking is swallowed, so the preview still opens.
        try {
            ((ObAppCompatActivity) activity).getTracker().logIssuePreviewed(book, Utils.getTypeName(typeId));
        }
        catch (Exception ex) {

        }
    }

    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before setupGallery, which looks up the gallery inside rootView. It also
        // creates pageAdapter, which loadPage's callbacks use after onStart.
        rootView = inflater.inflate(R.layout.dialog_magazine_preview, null, false);
        ImageView buyButton = (ImageView) rootView.findViewById(R.id.preview_buy);
        ImageView facebookButton = (ImageView) rootView.findViewById(R.id.preview_share_facebook);
        ImageView twitterButton = (ImageView) rootView.findViewById(R.id.preview_share_twitter);
        ImageView lineButton = (ImageView) rootView.findViewById(R.id.preview_share_line);
        ImageView otherButton = (ImageView) rootView.findViewById(R.id.preview_share_other);
        facebookButton.setOnClickListener(buttonClickListener);
        twitterButton.setOnClickListener(buttonClickListener);
        lineButton.setOnClickListener(buttonClickListener);
        otherButton.setOnClickListener(buttonClickListener);
        buyButton.setOnClickListener(buttonClickListener);
        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.preview_background);
        // Tapping the area outside the spreads closes the dialog.
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setupGallery(getActivity());
        return rootView;
    }

    @Override public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        // Each onStart rebuilds the placeholders and restarts loading from page 0, since onStop
        // cancelled the pages still pending.
        initPreviews();
        // Built on every start, after the preview loading has been kicked off.
        buyController = new ShareHelper(activity, book.getCode(), book.getHeadCode(), ContentType.MAGAZINE.getIntValue());
    }

    @Override public void onStop() {
        // Pending page requests are cancelled before stopping. A cancellation that reaches
        // loadPage's listener arrives as a RequestCancelledException and is ignored there, so
        // stopping shows no error.
        spiceManager.cancelAllRequests();
        spiceManager.stop();
        super.onStop();
    }

    /**
     * Resets the counters to their initial values, then sizes the list to the book's page count so
     * the gallery knows every spread before any page arrives.
     */
    private void initPreviews() {
        previews.clear();
        loadedPageCount = 0;
        nextLoadThreshold = 5;
        addPlaceholders(book.getPageCount());
        loadPage(0, book.getCode());
    }

    /**
     * Create dummy preview object (with no url) to allow gallery to know number of pages.
     *
     * @param pageCount number of pages
     */
    private void addPlaceholders(int pageCount) {
        for (int page = 0; page < pageCount; page++) {
            previews.add(new PreviewInfo());
        }
    }

    private void showBuyDialog() {
        // Prices are recomputed from the current session and book each time the buy button is
        // pressed.
        refreshPrices();
        List<BookInfo> books = new ArrayList<>();
        books.add(book);
        // Wraps the single book in an adapter as a magazine. When the purchase completes, the
        // listener is notified if one was set.
        new PurchaseFlow2(
                new BookInfoAdapter(books.get(0), ContentType.MAGAZINE),
                getActivity(),
                spiceManager
        ){
            @Override public void onPurchaseComplete() {
                if (listener != null) {
                    listener.onPurchaseRequested();
                }
            }
        }.showOptions(getChildFragmentManager());
    }

    private void refreshPrices() {
        userTestPrices.clear();
        methodPrices.clear();

        // Any account that is not expired counts as subscribed.
        if (!UserManager.getInstance().getSession().getAccount().isExpired()) {
            isSubscribed = true;
        } else {
            isSubscribed = false;
        }

        // get ruleset base from book

        List<PriceInfo> priceSet = book.getSubListPricesAllMethodForUserTest();
        userTestPrices.addAll(priceSet);
        // get ruleset base from rootname
        List<PriceInfo> priceSet2;
        // One specific root name uses its own price method; any other root name is passed to the
        // generic per-method lookup.
        if (StorageManager.rootName.equals("AISWEB_TH")) {
            priceSet2 = book.getSubListPricesForNonUsertest_AIS_WEBTH_Method();
        } else {
            priceSet2 = book.getSubListPricesForNonUsertestByMethod(StorageManager.rootName);
        }
        methodPrices.addAll(priceSet2);
    }

    private void onPrimaryAction() {
        buyController.shareByEmail();
    }

    private void onSecondaryAction() {
        buyController.shareByFacebook();
    }

    private void onTertiaryAction() {
        buyController.shareByTwitter();
    }

    private void loadPage(final int currentPage, String bookId) {
        // Each request asks for exactly one page and carries the current account's access token.
        SpringAndroidSpiceRequest<PreviewRequestResult> previewRequest = ObServiceContext.getInstance().requestPreview(currentPage, bookId, UserManager.getInstance().getSession().getAccount().getAccessToken());

        spiceManager.execute(previewRequest, new RequestListener<PreviewRequestResult>() {
            @Override
            public void onRequestSuccess(final PreviewRequestResult result) {
                onPreviewResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Cancellations come from onStop or showLoadError, so only genuine failures reach
                // the error alert.
                if (!(spiceException instanceof RequestCancelledException)) {
                    showLoadError();
                }
            }

            public void onPreviewResult(PreviewRequestResult result) {
                List<PreviewInfo> pagePreviews = result.getResult();

                // An empty page result counts as a load failure. No further page is requested
                // after it, which ends the chain.
                if (pagePreviews.size() == 0) {
                    showLoadError();
                }

                if (pagePreviews.size() > 0) {
                    PreviewInfo preview = pagePreviews.get(0);
                    // The position comes from the result's file id, not from currentPage, so a
                    // result is placed where the server says it belongs.
                    int index = Integer.parseInt(preview.getFileId());
                    // Removing and then inserting at the same index replaces the placeholder, so
                    // the list size stays equal to the page count.
                    previews.remove(index);
                    previews.add(index, preview);

                    // Pages 0 to 4 cover the first three spreads, so these trigger an immediate
                    // refresh and the opening spreads fill in as soon as they arrive.
                    if (index < 5) {
                        pageAdapter.notifyDataSetChanged();
                    }
                    loadedPageCount++;
                    // The second condition makes sure the final page triggers a refresh even when
                    // the count has not passed the threshold.
                    if (loadedPageCount > nextLoadThreshold || loadedPageCount >= previews.size()) {
                        pageAdapter.notifyDataSetChanged();
                        nextLoadThreshold += 5;
                    }

                    // load pages one after another until the whole book is requested
                    index++;
                    if (index < book.getPageCount()) {
                        loadPage(index, book.getCode());
                    }
                }
            }
        });
    }

    private void setupGallery(Context context) {
        final Gallery gallery = (Gallery) rootView.findViewById(R.id.preview_gallery);
        gallery.setVisibility(View.VISIBLE);
        // The adapter is created with no items of its own. Both getCount and getView are
        // overridden to read the previews field instead.
        pageAdapter = new ArrayAdapter<WidgetInfo>(context, 0) {
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = li.inflate(R.layout.item_magazine_preview_spread, null);
                }

                ProgressBar leftProgress = (ProgressBar) convertView.findViewById(R.id.preview_left_progress);
                ProgressBar rightProgress = (ProgressBar) convertView.findViewById(R.id.preview_right_progress);
                ImageView leftIcon = (ImageView) convertView.findViewById(R.id.preview_left_icon);
                ImageView rightIcon = (ImageView) convertView.findViewById(R.id.preview_right_icon);
                // the first spread shows only the cover on the right, later spreads show two pages
                int index = 2 * position;
                if (position == 0) {
                    rightPreview = previews.get(index);
                    leftPreview = null;
                }
                else if (position == previews.size() / 2) {
                    if (previews.size() % 2 == 0) {
                        leftPreview = previews.get(index - 1);
                        rightPreview = null;
                        lastRightIndex = index - 1;
                    }
                    else {
                        leftPreview = previews.get(index - 1);
                        rightPreview = previews.get(index);
                    }
                }
                else {
                    leftPreview = previews.get(index - 1);
                    rightPreview = previews.get(index);
                }

                // Every page that has an entry, whether placeholder or loaded, goes through the
                // image loader. Any image failure triggers imageLoadListener, which closes the
                // dialog.
                if (leftPreview != null) {
                    ImageView page = (ImageView) convertView.findViewById(R.id.preview_left_page);
                    imageLoader.displayImage(leftPreview.getPrimaryUrl(), page, displayOptions, imageLoadListener);
                    leftIcon.setVisibility(View.VISIBLE);
                }
                else {
                    // The progress bar is hidden only for a side with no page; for a present page,
                    // its visibility is left as the recycled view had it.
                    leftIcon.setVisibility(View.GONE);
                    leftProgress.setVisibility(View.GONE);
                }
                if (rightPreview != null) {
                    ImageView page = (ImageView) convertView.findViewById(R.id.preview_right_page);
                    imageLoader.displayImage(rightPreview.getPrimaryUrl(), page, displayOptions, imageLoadListener);
                    rightIcon.setVisibility(View.VISIBLE);
                }
                else {
                    rightIcon.setVisibility(View.GONE);
                    rightProgress.setVisibility(View.GONE);
                }

                return convertView;
            }

            // Returns the cover spread plus one spread per following pair of pages, i.e. size/2 +
            // 1: 10 pages give 6 spreads, 9 give 5 and 1 gives 1.
            @Override public int getCount() {
                if (previews == null) {
                    return 0;
                }
                else if (previews.isEmpty()) {
                    return 0;
                }
                else {
                    return previews.size() / 2 + 1;
                }
            }
        };
        gallery.setAdapter(pageAdapter);
    }

    /**
     * The given list is held, not copied. Later page results write into it, and the next onStart's
     * initPreviews clears and refills it. pageAdapter must already exist, which means onCreateView
     * has run.
     */
    public void setPreviews(List<PreviewInfo> previews) {
        this.previews = previews;
        pageAdapter.notifyDataSetChanged();
    }

    /**
     * Only the failure callback acts, and it closes the dialog through showLoadError.
     */
    private ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override public void onLoadingStarted(String imageUri, View view) {

        }

        @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            showLoadError();
        }

        @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        }

        @Override public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * The alert is shown on the activity rather than inside this dialog, so it stays up after
     * dismiss. Cancelling the pending requests stops the page chain, and their cancellation
     * failures are ignored by loadPage.
     */
    private void showLoadError() {
        if (!failureShown) {
            failureShown = true;
            Resources resources = activity.getResources();
            DialogHelper.showAlertDialog(
                    activity,
                    false,
                    resources.getString(R.string.preview_error_title),
                    resources.getString(R.string.preview_error_message),
                    resources.getString(R.string.preview_error_button),
                    null,
                    true,
                    true,
                    null,
                    null
            );
            spiceManager.cancelAllRequests();
            dismiss();
        }
    }
}
